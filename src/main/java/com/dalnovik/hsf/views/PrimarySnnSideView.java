/*
 * Shows one forecast day: a side label, a swell-trend icon, a bold height range with its scale
 * suffix, a colour strip ranked by height, and the swell direction and notes. SetValues stores the
 * day's data and the chosen scale, then fills every view. SetHeightScale later redraws only the
 * colour, height and suffix from the stored data. generateShareableString also reads that data, so
 * both depend on SetValues having run. All text passes through Html.fromHtml.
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

public class PrimarySnnSideView extends RelativeLayout {
	
	private TextView mSideText;
	
	private ImageView mImage;
	
	private TextView mHeight;
	private TextView mHeightSuffix;
	
	private TextView mSwellDirection;
	
	private TextView mSwellNotes;

	private View mColorIndicator;

	private boolean mIsHawScale;
	
	private GeneralForecastDayParcel.DayDataParcel mDayDataParcel;

	/**
	 * ARGB colours whose alpha byte is 0x7F, so the strip is about half transparent. GenerateColor
	 * picks one from the leading height.
	 */
	private static final int RED = 0x7FFF5900;
	private static final int ORANGE = 0x7FFF9D00;
	private static final int GOLD = 0x7FFFCC00;
	private static final int BRIGHT_RED = 0x7FFF0000;
	private static final int GREY = 0x7FC3C3C3;
	
	public PrimarySnnSideView(Context context) {
		super(context);
		init(context);
	}

	public PrimarySnnSideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

		/**
		 * Views are looked up only outside edit mode, so in a layout preview the fields stay null.
		 */
		public void init(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				View root = inflater.inflate(R.layout.view_primary_snn_side, this);
				if (!this.isInEditMode()) {
					mColorIndicator = root.findViewById(R.id.snn_color_indicator);
					mSideText = (TextView) root.findViewById(R.id.snn_side_text);
					mImage = (ImageView) root.findViewById(R.id.snn_swell_trend);
					mHeight = (TextView) root.findViewById(R.id.snn_height_1);
					mHeightSuffix = (TextView) root.findViewById(R.id.snn_height_1_super);
					mSwellDirection = (TextView) root.findViewById(R.id.snn_swell_direction);
					mSwellNotes = (TextView) root.findViewById(R.id.snn_swell_notes);
				}
			}
		}

		public void SetHeightScale(boolean useHawScale) {
			this.mIsHawScale = useHawScale;
			
			// Before SetValues there is no data, so only the flag is recorded. SetValues then
			// replaces the flag with its own argument.
			if (mDayDataParcel != null) {
				int color = useHawScale 
						? GenerateColor(mDayDataParcel.swellHeightHaw)
								: GenerateColor(mDayDataParcel.swellHeightFace);
				mColorIndicator.setBackgroundColor(color);

				String heightText = mIsHawScale
						? GenerateHeightText(mDayDataParcel.swellHeightHaw)
								: GenerateHeightText(mDayDataParcel.swellHeightFace);
				setTextViewText(mHeight, heightText);

				String suffix = GenerateHeightSuffix(useHawScale);
				setTextViewText(mHeightSuffix, suffix);

			}
		}
		
		public void SetValues(GeneralForecastDayParcel.DayDataParcel dayDataParcel, String sideText, boolean useHawScale) {
			// dayDataParcel must be non-null. It is kept for SetHeightScale and
			// generateShareableString.
			this.mDayDataParcel = dayDataParcel;
			this.mIsHawScale = useHawScale;
			
			int color = useHawScale 
					? GenerateColor(dayDataParcel.swellHeightHaw)
							: GenerateColor(dayDataParcel.swellHeightFace);
			mColorIndicator.setBackgroundColor(color);

			setTextViewText(mSideText, sideText);
			
			// The icon is chosen from the trend text.
			int resId = GetResourceIdForTrend(mDayDataParcel.swellTrend);
			mImage.setImageResource(resId );
			
			String heightText = mIsHawScale
					? GenerateHeightText(mDayDataParcel.swellHeightHaw)
							: GenerateHeightText(mDayDataParcel.swellHeightFace);
			setTextViewText(mHeight, heightText);
			
			String suffix = GenerateHeightSuffix(mIsHawScale);
			setTextViewText(mHeightSuffix, suffix);

			String swellDirection = mDayDataParcel.swellDirection;
			
			// The direction is followed by the trend when a trend is given: "NW" with "Rising"
			// shows as "NW, Rising". A null or empty trend leaves just the direction.
			String strText = (mDayDataParcel.swellTrend != null && mDayDataParcel.swellTrend.length() > 0)
					? swellDirection + ", " + mDayDataParcel.swellTrend
							: swellDirection;
			
			setTextViewText(mSwellDirection, strText);
			
			String swellNotes = mDayDataParcel.swellNotes;
			setTextViewText(mSwellNotes, swellNotes);
			
		}
		
		/**
		 * Reads the number between the first space and the first '-'. "A 6-8" gives 6 (RED), and
		 * with no space "6-8" also gives 6. Without a '-' the substring throws, and a slice that
		 * is no number (such as the empty one of "6 -8") does not parse; the value then stays 0
		 * (GREY).
		 */
		private static int GenerateColor(String highValueText) {
			String subStr = "0";
			int highValue = 0;
			try {
				int startIndex = highValueText.indexOf(' ');
				int endIndex = highValueText.indexOf('-');
				subStr = highValueText.substring(startIndex + 1, endIndex).trim();
				highValue = Integer.parseInt(subStr);
			} catch (Exception ex) {}

			// Thresholds are inclusive lower bounds: 8 and up is bright red, 6 to 7 red, 4 to 5
			// orange, 2 to 3 gold, and anything below 2 grey.
			if (highValue >= 8) {
				return BRIGHT_RED;
			} else if (highValue >= 6) {
				return RED;
			} else if (highValue >= 4) {
				return ORANGE;
			} else if (highValue >= 2) {
				return GOLD;
			}
			return GREY;
		}

		/**
		 * Matches case-sensitive substrings, checking Dropping, then Rising, then Holding. "Rising
		 * then Dropping" therefore shows the dropping icon, and null or unmatched text gets the
		 * holding icon.
		 */
		private static int GetResourceIdForTrend(String trendText) {
			int id = R.drawable.swell_holding_inverted;
			if (trendText == null)
				return R.drawable.swell_holding_inverted;
			
			if (trendText.contains("Dropping")) {
				id = R.drawable.swell_dropping_inverted;
			} else if (trendText.contains("Rising")) {
				id = R.drawable.swell_rising_inverted;
			} else if (trendText.contains("Holding")) {
				id = R.drawable.swell_holding_inverted;
			}
			return id;
		}
		
		private static String GenerateHeightText(String height) {
			if (height == null)
				return "";
			// Each line break becomes an HTML one, since the text is parsed as HTML.
			String temp = height.replace("\n", "<br>");
			// Each hyphen splits the range into two bold numbers: after the outer wrap, "6-8"
			// becomes <b>6</b> to <b>8</b>.
			temp = temp.replaceAll("-", "</b> to <b>");
			return String.format("<b>%s</b>", temp);
		}

		private static String GenerateHeightSuffix(boolean useHawaiianScale) {
			// Gives "FT (HAW)" for the Hawaiian scale and "FT (FACE)" otherwise.
			return String.format("FT (%s)", useHawaiianScale ? "HAW" : "FACE");
		}
		
		public String generateShareableString() {
			// Builds plain text of the height on the current scale with the trend in brackets,
			// such as "6-8 (Rising)". It dereferences mDayDataParcel, so SetValues must have run
			// first.
			return String.format("%s (%s)", 
					mIsHawScale ? mDayDataParcel.swellHeightHaw : mDayDataParcel.swellHeightFace, 
					mDayDataParcel.swellTrend);
		}
	
		private boolean setTextViewText(TextView tv, String text) {
			if (tv == null)
				return false;
			// Null becomes empty. The text is parsed as HTML, so the <b> and <br> tags from
			// GenerateHeightText render as bold text and line breaks.
			tv.setText(Html.fromHtml(((text == null) ? "" : text)), TextView.BufferType.SPANNABLE);
			return true;
		}

}
