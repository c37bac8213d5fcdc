/*
 * Shows one day's tide table. The constructors inflate a layout holding the day, sunrise, sunset
 * and an empty RelativeLayout, and setTideDay fills them. setTideDay sorts the tides with
 * TideComparator and hands each one to addTide, which stacks a row of type, time and height views
 * under the previous row. A long press builds a plain-text summary from the getters and opens a
 * share chooser. getTides, and so the long press, read the parcel stored by setTideDay, so that
 * call must come first; calling setTideDay again adds rows below the existing ones rather than
 * replacing them.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.hsf.R;
import com.dalnovik.hsf.TideComparator;
import com.dalnovik.hsf.TideDayParcel;
import com.dalnovik.hsf.TideParcel;
import com.dalnovik.hsf.database.GeneralTidesTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class TideDayInfoView extends LinearLayout {

	/**
	 * Parses the stored day string; dayOfWeekFormatter then renders it again with the short
	 * weekday name appended.
	 */
	private static final SimpleDateFormat dateFormatter = GeneralTidesTable.getDateFormatter();
	private static final SimpleDateFormat dayOfWeekFormatter = new SimpleDateFormat("yyyy/MM/dd EEE");

	private static final String TYPE_HIGH = "HIGH";
	private static final String TYPE_LOW = "LOW";

	/**
	 * Supplies the ids that addTide gives each type label so the RelativeLayout rules can point at
	 * them; it starts at 1.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	private TextView mDay;
	private TextView mSunrise;
	private TextView mSunset;
	private RelativeLayout mTides;
	private Context mContext;

	/**
	 * Flips after every added row so row backgrounds alternate, starting with the highlight colour
	 * on the first row.
	 */
	private boolean mHighlight = true;

	/**
	 * Type label of the most recently added row; the next row is placed below it, and null means
	 * the next row goes at the top.
	 */
	private TextView mLastTideType = null;

	/**
	 * Receives the outer view and reads everything it shares through that view's public getters.
	 */
	private class ShareListener implements OnLongClickListener {

		TideDayInfoView mTideInfo;

		public ShareListener(TideDayInfoView tideInfo) {
			mTideInfo = tideInfo;
		}

		@Override
		public boolean onLongClick(View v) {

			// getDay returns the displayed text, so the message carries the reformatted date with
			// its weekday, not the raw parcel value.
			String note = String.format("%s tides for %s include ", mTideInfo.getLocation(), mTideInfo.getDay());
			Iterator<TideParcel> iterator = mTideInfo.getTides().iterator();
			while (iterator.hasNext()) {
				note = note.concat(String.format("%s, ", generateTideString(iterator.next())));
			}
			// Drops the ", " left after the last tide, or the space when there is none.
			note = note.substring(0, note.length() - (mTideInfo.getTides().isEmpty() ? 1 : 2));
			note = note.concat(String.format(". Sunrise is at %s and sunset is at %s", mTideInfo.getSunrise(), mTideInfo.getSunset()));

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, note);
			sendIntent.setType("text/plain");
			Context context = v.getContext();
			context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.title_share)));

			return true;
		}

		private String generateTideString(TideParcel tide) {
			// Renders height "1.2", isHigh true and time "06:00" as "1.2 high tide at 06:00".
			return String.format("%s %s tide at %s", tide.height, tide.isHigh ? "high" : "low", tide.time);
		}

	}
	
	public TideDayInfoView(Context context) {
		super(context);
		init(context);
	}

	public TideDayInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			View view = inflater.inflate(R.layout.view_tides_day, this);

			mDay = (TextView) view.findViewById(R.id.tide_day);
			mTides = (RelativeLayout) view.findViewById(R.id.tides_layout);
			mSunrise = (TextView) view.findViewById(R.id.sunrise);
			mSunset = (TextView) view.findViewById(R.id.sunset);
			
			// inflate with this as root attaches the layout and returns this view, so the listener
			// covers the whole view.
			view.setOnLongClickListener(new ShareListener(this));
		}
	}
	
	private TideDayParcel mTideInfo;

	public void setTideDay(TideDayParcel tideDay) {
		setLocation(tideDay.location);
		setDay(tideDay.day);
		setSunrise(tideDay.sunrise);
		setSunset(tideDay.sunset);

		// Sorting in place also reorders the caller's list, and the stored parcel keeps this order
		// for the share text.
		Collections.sort(tideDay.tides, new TideComparator());

		for (TideParcel tide : tideDay.tides) {
			addTide(tide);
		}
		
		// Stored only after the rows are added; getTides reads this reference.
		mTideInfo = tideDay;
	}

	public void addTide(TideParcel tide) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {

			// Inflated with no parent, so its layout params come only from lp below.
			TextView tideType = (TextView) inflater.inflate(R.layout.view_tide_type, null);
			// An id is required because later rows and this row's time and height refer to this
			// label by id in their rules.
			tideType.setId(generateViewId());
			tideType.setText(tide.isHigh ? TYPE_HIGH : TYPE_LOW);

			int highColor = 0x7FDBDBDB;
			int normalColor = 0x00FFFFFF;

			tideType.setBackgroundColor(mHighlight ? highColor : normalColor);
			mHighlight = !mHighlight;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// The first row has no BELOW rule, so it sits at the top of mTides.
			if (mLastTideType == null) {
				mTides.addView(tideType, lp);
			} else {
				lp.addRule(RelativeLayout.BELOW, mLastTideType.getId());
				mTides.addView(tideType, lp);
			}

			// Must be updated before the time and height views are added, since they align to this
			// row's label.
			mLastTideType = tideType;

			TextView tideTime = (TextView) inflater.inflate(R.layout.view_tide_time, null);
			tideTime.setText(tide.time);

			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Time and height share the label's bottom edge, so the three views form one row, with
			// time centred and height at the right.
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, mLastTideType.getId());
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			mTides.addView(tideTime, lp);

			TextView tideHeight = (TextView) inflater.inflate(R.layout.view_tide_height, null);
			tideHeight.setText(tide.height);

			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			lp.addRule(RelativeLayout.ALIGN_BOTTOM, mLastTideType.getId());
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			mTides.addView(tideHeight, lp);
		}
	}

	/**
	 * Reads from the parcel set by setTideDay, not from the views.
	 */
	public ArrayList<TideParcel> getTides() {
		return mTideInfo.tides;
	}

	private String mLocation;

	/**
	 * Only stored for the share text; nothing is displayed, and it always returns true.
	 */
	public boolean setLocation(String location) {
		mLocation = location;
		return true;
	}

	public String getLocation() {
		return mLocation;
	}

	public boolean setDay(String day) {
		try {
			// If the string does not match dateFormatter's pattern, the catch shows it unchanged.
			Date d = dateFormatter.parse(day);
			Calendar c = Calendar.getInstance();
			c.setTime(d);

			String dayOfWeek = dayOfWeekFormatter.format(c.getTime());
			return setTextViewText(mDay, dayOfWeek);
		} catch (ParseException e) {
			return setTextViewText(mDay, day);
		}
	}

	public String getDay() {
		return getTextViewText(mDay);
	}

	public boolean setSunrise(String sunrise) {
		// A null time is shown, and later shared, as "N/A".
		return setTextViewText(mSunrise, sunrise == null ? "N/A" : sunrise);
	}

	public String getSunrise() {
		return getTextViewText(mSunrise);
	}

	public boolean setSunset(String sunset) {
		return setTextViewText(mSunset, sunset == null ? "N/A" : sunset);
	}

	public String getSunset() {
		return getTextViewText(mSunset);
	}

	/**
	 * Returns false when the view was not found, such as when init had no inflater.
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

	/**
	 * Returns the current counter value and advances it; at 0x00FFFFFF it returns that value and
	 * stores 1 for the next call.
	 */
	public static int generateViewId() {

		int result, newValue;

		do {
			result = sNextGeneratedId.get();
			// Keep generated IDs within 0x00FFFFFF.
			newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
		} while (!sNextGeneratedId.compareAndSet(result, newValue));
		return result;
	}

}
