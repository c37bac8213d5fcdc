/*
 * Shows a single tide as three labels inflated from view_tide: HIGH or LOW, the time and the
 * height. setTide writes all three through the setters, and the getters read back what the labels
 * display, so isHighTide depends on the label text matching TYPE_HIGH.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.hsf.R;
import com.dalnovik.hsf.TideParcel;

public class TideView extends LinearLayout {

	private RelativeLayout mTideLayout;
	private TextView mTideTime;
	private TextView mTideHeight;
	private TextView mTideType;

	private static final String TYPE_HIGH = "HIGH";
	private static final String TYPE_LOW = "LOW";

	public TideView(Context context) {
		super(context);
		init(context);
	}

	public TideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			View v = inflater.inflate(R.layout.view_tide, this);

			mTideLayout = (RelativeLayout) v.findViewById(R.id.tide_layout);
			mTideTime = (TextView) v.findViewById(R.id.tide_time);
			mTideHeight = (TextView) v.findViewById(R.id.tide_height);
			mTideType = (TextView) v.findViewById(R.id.tide_type);
		}
	}

	/**
	 * The && chain stops at the first setter that returns false, so a missing type label leaves
	 * the time and height unset.
	 */
	public boolean setTide(TideParcel parcel) {
		return setTideType(parcel.isHigh) && setTideTime(parcel.time) && setTideHeight(parcel.height);
	}

	public boolean setTideType(boolean isHigh) {
		return setTextViewText(mTideType, isHigh ? TYPE_HIGH : TYPE_LOW);
	}

	public boolean isHighTide() {
		return TYPE_HIGH.equals(getTextViewText(mTideType));
	}

	/**
	 * A null time hides the whole tide layout instead of showing a blank, and still counts as
	 * success so setTide goes on to the height.
	 */
	public boolean setTideTime(String time) {
		if (time == null) {
			mTideLayout.setVisibility(View.GONE);
			return true;
		}

		return setTextViewText(mTideTime, time);
	}

	public String getTideTime() {
		return getTextViewText(mTideTime);
	}

	/**
	 * Same rule as setTideTime: a null height hides the layout, and no setter here makes it
	 * visible again.
	 */
	public boolean setTideHeight(String height) {
		if (height == null) {
			mTideLayout.setVisibility(View.GONE);
			return true;
		}

		return setTextViewText(mTideHeight, height);
	}

	public String getTideHeight() {
		return getTextViewText(mTideHeight);
	}

	/**
	 * Returns false when the view was not found or init could not inflate the layout.
	 */
	private boolean setTextViewText(TextView textView, String text) {
		if (textView == null) {
			return false;
		}

		textView.setText(text);
		return true;
	}

	private String getTextViewText(TextView textView) {
		CharSequence text = null;

		if (textView != null) {
			text = textView.getText();
		}

		return text.toString();
	}
}
