/*
 * Shows a location name above five forecast day panels. Construction inflates the layout and finds
 * the title and the five PrimarySnnSideView children. setData then copies a LocationForecastParcel
 * into them, giving each day's data and a fixed label to its panel. Each step returns false when
 * its target view was not found.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.hsf.GeneralForecastDayParcel;
import com.dalnovik.hsf.LocationForecastParcel;
import com.dalnovik.hsf.R;

import java.util.Locale;

public class LocationForecastView extends RelativeLayout {
	
	private TextView mLocation;

	private PrimarySnnSideView mDay1;
	private PrimarySnnSideView mDay2;
	private PrimarySnnSideView mDay3;
	private PrimarySnnSideView mDay4;
	private PrimarySnnSideView mDay5;

	public LocationForecastView(Context context) {
		super(context);
		init(context);
	}

	public LocationForecastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors call this. Views are looked up only outside edit mode, so in a layout
	 * preview the fields stay null and the setters return false.
	 */
	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			View root = inflater.inflate(R.layout.view_island_observation, this);
			if (!this.isInEditMode()) {
				mLocation = (TextView) root.findViewById(R.id.day_snn_title);
				mDay1 = (PrimarySnnSideView) root.findViewById(R.id.day_1_view);
				mDay2 = (PrimarySnnSideView) root.findViewById(R.id.day_2_view);
				mDay3 = (PrimarySnnSideView) root.findViewById(R.id.day_3_view);
				mDay4 = (PrimarySnnSideView) root.findViewById(R.id.day_4_view);
				mDay5 = (PrimarySnnSideView) root.findViewById(R.id.day_5_view);
			}
		}
	}
	
	public boolean setData(LocationForecastParcel parcel) {

		// The && chain stops at the first false. If the title view is missing, no day panel is
		// filled; if day 3's panel is missing, days 4 and 5 are skipped. Every day is shown on the
		// Hawaiian scale.
		return setTextViewText(mLocation, parcel.location) 
		&& setDayData(mDay1, parcel.day1, "Day 1", true)
		&& setDayData(mDay2, parcel.day2, "Day 2", true)
		&& setDayData(mDay3, parcel.day3, "Day 3", true)
		&& setDayData(mDay4, parcel.day4, "Day 4", true)
		&& setDayData(mDay5, parcel.day5, "Day 5", true);

	}
	
	/**
	 * When the panel is null this returns false and changes nothing. Otherwise SetValues fills the
	 * panel, and that call needs a non-null dataParcel.
	 */
	public boolean setDayData(PrimarySnnSideView view, GeneralForecastDayParcel.DayDataParcel dataParcel, String sideTitle, boolean isHawScale) {
		if (view != null) {
			view.SetValues(dataParcel, sideTitle, isHawScale);
			return true;
		}
		return false;
	}

	private boolean setTextViewText(TextView tv, String text) {
		if (tv == null)
			return false;
		tv.setText(text);
		return true;
	}

	private String getTextViewText(TextView tv) {
		return (tv != null) ? tv.getText().toString() : null;
	}
	

	private boolean setImageView(ImageView iv, String text) {
		
		// Builds a drawable name from the text: trimmed, lower-cased with English rules, spaces
		// turned into underscores, then non-word characters removed. For example, "Sunset Beach!"
		// gives location_sunset_beach.
		String location = String.format("location_%s", text.trim().toLowerCase(Locale.ENGLISH).replace(' ', '_').replaceAll("[\\W]", ""));
		
		// getIdentifier returns 0 when no drawable has that name; the image is then left as it was
		// and false is returned.
		int drawableId = getResources().getIdentifier(location, "drawable",  "com.dalnovik.hsf");
		
		if (drawableId != 0) {
			Drawable[] layers = new Drawable[2];
			layers[0] = getResources().getDrawable(R.drawable.location_unknown);
			layers[1] = getResources().getDrawable(drawableId);
			
			// Fades from the generic location_unknown picture to the matched one over 200 ms.
			TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
			iv.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(200);
		} else {
			return false;
		}
		return true;
	}

}
