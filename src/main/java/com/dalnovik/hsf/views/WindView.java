/*
 * Binds one forecast day's wind data to the view_wind layout: a colour bar from
 * WindImageViewGenerator.GetWindColor, a rotated wind icon from populate, and HTML-formatted day,
 * speed and notes text. SetValues stores the parcel that generateShareableString later reads, so
 * SetValues must run first.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.hsf.GeneralForecastDayParcel;
import com.dalnovik.hsf.R;

import java.util.Locale;

public class WindView extends RelativeLayout {

	private TextView mSideText;
	private View mColorIndicator;
	private ImageView mImage;
	private TextView mMagnitude;
	private TextView mMagnitudeSuffix;
	private TextView mNotes;

	private GeneralForecastDayParcel mData;

	public WindView(Context context) {
		super(context);
		init(context);
	}

	public WindView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			View v = inflater.inflate(R.layout.view_wind, this);

			// In the layout editor the child lookups are skipped, so these fields stay null.
			if (!isInEditMode()) {

				mSideText = (TextView) v.findViewById(R.id.wind_side_text);
				mColorIndicator = v.findViewById(R.id.wind_color_indicator);
				mImage = (ImageView) v.findViewById(R.id.wind_img);

				mMagnitude = (TextView) v.findViewById(R.id.wind_magnitude);
				mMagnitudeSuffix = (TextView) v.findViewById(R.id.wind_magnitude_super);
				mNotes = (TextView) v.findViewById(R.id.wind_notes);
			}
		}

	}

	public void SetValues(GeneralForecastDayParcel windInfo) {
		mData = windInfo;

		int color = WindImageViewGenerator.GetWindColor(windInfo.windSpeed);

		mColorIndicator.setBackgroundColor(color);

		String sideText = "";

		// Only a day value of exactly two space-separated words fills the side text: the first
		// word uppercased, then the second in black with apostrophes removed. Any other value
		// leaves it empty.
		String[] splits = windInfo.day.split(" ");

		if (splits.length == 2) {
			String day = splits[0];
			String date = splits[1];
			// An HTML line break, since the text is parsed as HTML
			sideText = String.format("%s<br><font color=\"black\">%s</font>", day.toUpperCase(Locale.ENGLISH), date.replaceAll("'", ""));
		}

		setTextViewText(mSideText, sideText);

		WindImageViewGenerator.populate(mImage, mData.windSpeed, mData.windDirection);
		String windDirection = windInfo.windDirection;

		// For example "Mph: 10-20" becomes "<b>10</b> to <b>20</b>": the text is lowercased,
		// "mph:" is removed, the dash becomes a bold-closing "to", and the result is trimmed.
		String windMagnitude = String.format("<b>%s</b>", windInfo.windSpeed.toLowerCase(Locale.ENGLISH).replace("mph:", "").replace("-", "</b> to <b>").trim());

		setTextViewText(mMagnitude, windMagnitude);
		setTextViewText(mMagnitudeSuffix, "MPH");

		// Writes the empty string back into the shared parcel, so the caller's object no longer
		// holds null.
		if (mData.windNotes == null) {
			mData.windNotes = "";
		}

		// The direction is bold, and the notes follow after "; " only when non-empty, as in
		// "<b>NW</b>; gusty".
		String notes = String.format("<b>%s</b>%s", windDirection, mData.windNotes.length() > 0 ? "; " + mData.windNotes : "");

		setTextViewText(mNotes, notes);
	}

	private boolean setTextViewText(TextView textView, String text) {
		if (textView == null) {
			return false;
		}

		// All text goes through Html.fromHtml, so the tags built in SetValues render as
		// formatting.
		textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
		return true;
	}

	public String generateShareableString() {
		// Only the exact "Mph: " prefix is removed; direction "NW" with speed "Mph: 10-20" gives
		// "NW at 10-20 mph".
		String windSpeed = mData.windSpeed.replace("Mph: ", "");
		String notes = String.format("%s at %s mph", mData.windDirection, windSpeed);
		return notes;
	}
}
