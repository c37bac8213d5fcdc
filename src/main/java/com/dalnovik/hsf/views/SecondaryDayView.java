/*
 * Shows a compact forecast row: day of week, date, two heights, a trend icon and a colour strip.
 * The caller works out the colour and the icon resource and passes them with the texts to
 * SetValues. SetValues copies them into the views that init found.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.hsf.R;

public class SecondaryDayView extends RelativeLayout {
	
	private TextView mDayOfWeek;
	private TextView mDate;
	private TextView mPrimaryHeight;
	private TextView mSecondaryHeight;
	private ImageView mImage;
	private View mColorIndicator;
	
	public SecondaryDayView(Context context) {
		super(context);
		init(context);
	}

	public SecondaryDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			View root = inflater.inflate(R.layout.view_secondary_day, this);
			mColorIndicator = root.findViewById(R.id.main_color_indicator);
			mImage = (ImageView) root.findViewById(R.id.img_swell_trend);
			mDayOfWeek = (TextView) root.findViewById(R.id.island_day);
			mDate = (TextView) root.findViewById(R.id.island_date);
			mPrimaryHeight = (TextView) root.findViewById(R.id.primary_height);
			mSecondaryHeight = (TextView) root.findViewById(R.id.secondary_height);
		}
	}

	
	/**
	 * The colour strip and icon are set directly, so init must have found both views. The texts go
	 * in as plain strings, not HTML.
	 */
	public void SetValues(int color, String dayOfWeek, String date, String primaryHeight, String secondaryHeight, int resId) {
		mColorIndicator.setBackgroundColor(color);
		setTextViewText(mDayOfWeek, dayOfWeek);
		setTextViewText(mDate, date);
		setTextViewText(mPrimaryHeight, primaryHeight);
		setTextViewText(mSecondaryHeight, secondaryHeight);
		mImage.setImageResource(resId);
	}
	
	/**
	 * Returns false and changes nothing when the view was not found.
	 */
	private boolean setTextViewText(TextView tv, String text) {
		if (tv == null)
			return false;
		tv.setText(text);
		return true;
	}

}
