/*
 * Turns forecast wind text into visuals. GetWindColor and getWindImageId parse a speed string into
 * a minimum and a maximum, and getColor and getImageId sort those numbers with the same
 * thresholds. populate sets the chosen drawable on an ImageView, rotates it by the compass
 * direction from getImageRotationDegrees, and adds a click toast that repeats the raw text. Speed
 * parsing failures fall back to GREY or wind_med_med.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnovik.hsf.R;

public class WindImageViewGenerator {

	private final static int BRIGHT_RED = 0x7FFF0000;
	private final static int RED = 0x7FFF5900;
	private final static int GREY = 0x7FC3C3C3;
	private final static int DARK_BLUE = 0x7F0040AA;
	private final static int LIGHT_BLUE = 0x7F44BBFF;

	public static ImageView populate(ImageView imageView, String windSpeed, String windDirection) {
		// Same as the four-argument form with no day, so the toast leaves out the day prefix.
		return populate(imageView, windSpeed, windDirection, null);
	}

	public static int GetWindColor(String windSpeed) {
		int color = GREY;

		try {
			int min;
			// Text without '-' must be a bare integer, used as both min and max; for example "12"
			// gives min 12, max 12 and LIGHT_BLUE.
			if (!windSpeed.contains("-")) {
				min = Integer.parseInt(windSpeed);
				color = getColor(min, min);
			} else {
				// Takes the text after the first space, or the whole string if there is none:
				// "Mph: 10-20+" becomes "10-20+", parsed as min 10 and max 20 once '+' is dropped,
				// which gives DARK_BLUE.
				String windNums = windSpeed.substring(windSpeed.indexOf(' ') + 1, windSpeed.length()).trim();

				String[] splits = windNums.split("-");

				if (splits.length != 2) {
					return GREY;
				}

				min = Integer.parseInt(splits[0].replace('+', ' ').trim());
				int max = Integer.parseInt(splits[1].replace('+', ' ').trim());

				color = getColor(min, max);
			}
		} catch (Exception ex) {

		}

		// Any parse failure leaves the GREY default in place.
		return color;
	}

	public static ImageView populate(ImageView imageView, String windSpeed, final String windDirection, final String day) {
		int image = getWindImageId(windSpeed);
		imageView.setImageResource(image);

		try {
			float deg = getImageRotationDegrees(windDirection);
			// Zero means south or an unrecognised direction, and the drawable stays as set above
			// without rotation.
			if (deg != 0) {
				Bitmap bm = BitmapFactory.decodeResource(imageView.getContext().getResources(), image);

				Matrix mat = new Matrix();
				mat.postRotate(deg);

				// Builds a rotated, filtered copy; the decoded source is then recycled because
				// only the copy is shown.
				imageView.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true));
				bm.recycle();
			}
		} catch (Exception ex) { /* Ignore */
		}

		// On any failure above, the unrotated resource stays in place.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String toast;

				if (day != null) {
					toast = String.format("%s: %s @ %s", day, windDirection, windSpeed);
				} else {
					toast = String.format("%s @ %s", windDirection, windSpeed);
				}

				Context context = imageView.getContext();
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});

		return imageView;
	}

	/**
	 * Parses the same way as GetWindColor and maps the result through getImageId; failures keep
	 * wind_med_med.
	 */
	private static int getWindImageId(String windSpeed) {
		int img = R.drawable.wind_med_med;

		try {
			int min;
			if (!windSpeed.contains("-")) {
				min = Integer.parseInt(windSpeed);
				img = getImageId(min, min);
			} else {
				String windNums = windSpeed.substring(windSpeed.indexOf(' ') + 1, windSpeed.length()).trim();

				String[] splits = windNums.split("-");

				if (splits.length != 2) {
					return R.drawable.wind_med_med;
				}

				min = Integer.parseInt(splits[0].replace('+', ' ').trim());
				int max = Integer.parseInt(splits[1].replace('+', ' ').trim());

				img = getImageId(min, max);
			}
		} catch (Exception ex) {

		}

		return img;
	}

	private static float getImageRotationDegrees(String windDirection) {
		// A range such as "N-NE" uses its second part, here "NE", which gives 225 degrees.
		if (windDirection.contains("-")) {
			String[] splits = windDirection.split("-");
			windDirection = splits[1];
		}
		float deg = 0f;
		if (windDirection.compareToIgnoreCase("N") == 0) {
			deg += 180;
		}
		if (windDirection.compareToIgnoreCase("NNE") == 0) {
			deg += 180 + 22;
		}
		if (windDirection.compareToIgnoreCase("NE") == 0) {
			deg += 180 + 45;
		}
		if (windDirection.compareToIgnoreCase("ENE") == 0) {
			deg += 180 + 67;
		}
		if (windDirection.compareToIgnoreCase("E") == 0) {
			deg += 180 + 90;
		}
		if (windDirection.compareToIgnoreCase("ESE") == 0) {
			deg += 180 + 112;
		}
		if (windDirection.compareToIgnoreCase("SE") == 0) {
			deg += 180 + 135;
		}
		if (windDirection.compareToIgnoreCase("SSE") == 0) {
			deg += 180 + 157;
		}
		if (windDirection.compareToIgnoreCase("S") == 0) {
			// South needs no rotation
			deg = 0f;
		}
		if (windDirection.compareToIgnoreCase("SSW") == 0) {
			deg += 180 + 180 + 22;
		}
		if (windDirection.compareToIgnoreCase("SW") == 0) {
			deg += 180 + 180 + 45;
		}
		if (windDirection.compareToIgnoreCase("WSW") == 0) {
			deg += 180 + 180 + 67;
		}
		if (windDirection.compareToIgnoreCase("W") == 0) {
			deg += 180 + 180 + 90;
		}
		if (windDirection.compareToIgnoreCase("WNW") == 0) {
			deg += 180 + 180 + 112;
		}
		if (windDirection.compareToIgnoreCase("NW") == 0) {
			deg += 180 + 180 + 135;
		}
		if (windDirection.compareToIgnoreCase("NNW") == 0) {
			deg += 180 + 180 + 157;
		}

		// Western points overshoot by 360 and are brought back: SSW goes from 382 to 22 and NNW
		// from 517 to 157, while N stays 180 and E 270.
		if (deg > 360) {
			deg -= 360;
		}

		return deg;
	}

	/**
	 * Min 15 or more gives BRIGHT_RED when max is above 25 and RED otherwise; min below 10 gives
	 * LIGHT_BLUE; min 10 to 14 gives LIGHT_BLUE below max 20, DARK_BLUE below 25, and RED
	 * otherwise. For example, 15-30 is BRIGHT_RED.
	 */
	private static int getColor(int min, int max) {
		int color = GREY;

		if (min >= 15) {
			if (max > 25) {
				color = BRIGHT_RED;
			} else {
				color = RED;
			}

		} else {
			if (min < 10) {
				color = LIGHT_BLUE;
			} else {
				if (max < 20) {
					color = LIGHT_BLUE;
				} else if (max < 25) {
					color = DARK_BLUE;
				} else {
					color = RED;
				}
			}
		}

		return color;
	}

	/**
	 * Same branches as getColor, with wind_hi, wind_med_hi, wind_med_low and wind_med_med in place
	 * of BRIGHT_RED, RED, LIGHT_BLUE and DARK_BLUE.
	 */
	private static int getImageId(int min, int max) {
		int img;
		if (min >= 15) {
			if (max > 25) {
				img = R.drawable.wind_hi;
			} else {
				img = R.drawable.wind_med_hi;
			}

		} else {
			if (min < 10) {
				img = R.drawable.wind_med_low;
			} else {
				if (max < 20) {
					img = R.drawable.wind_med_low;
				} else if (max < 25) {
					img = R.drawable.wind_med_med;
				} else {
					img = R.drawable.wind_med_hi;
				}
			}

		}
		return img;
	}

}
