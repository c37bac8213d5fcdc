/*
 * Shows a full-screen popup with a five-day swell forecast for one of four coasts. The constructor
 * inflates window_side, maps day indexes 0 to 4 to its five PrimarySnnSideView rows and sizes the
 * PopupWindow from the display. It also builds four click listeners that share that one popup, and
 * the getters hand them out so callers can attach them to their own views. Each listener sets the
 * title, fills the rows from the same data collection with that coast's values and shows the popup
 * centred on rootView. A tap on the popup's content, or a call to Dismiss, closes it.
 */
package com.dalnovik.hsf.popups;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovik.hsf.CompatibilityFunctions;
import com.dalnovik.hsf.GeneralForecastDayParcel;
import com.dalnovik.hsf.R;
import com.dalnovik.hsf.views.PrimarySnnSideView;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;

public class PopUpSwellForecast
{	
	private PopupWindow mPopUp;
	private OnClickListener mNorthOnClickListener;
	private OnClickListener mEastOnClickListener;
	private OnClickListener mSouthOnClickListener;
	private OnClickListener mWestOnClickListener;
	
	public PopUpSwellForecast(final Activity activity, final LayoutInflater inflater, final View rootView, final Collection<GeneralForecastDayParcel> data, final boolean isHawScale)
	{
		// inflate the window and get all references
		View window = inflater.inflate(R.layout.window_side, null, false);
		View layout = window.findViewById(R.id.day_fragment_scrollview);
		final TextView title = (TextView)layout.findViewById(R.id.day_snn_title);
		final PrimarySnnSideView d1 = (PrimarySnnSideView)layout.findViewById(R.id.day_1_view);
		final PrimarySnnSideView d2 = (PrimarySnnSideView)layout.findViewById(R.id.day_2_view);
		final PrimarySnnSideView d3 = (PrimarySnnSideView)layout.findViewById(R.id.day_3_view);
		final PrimarySnnSideView d4 = (PrimarySnnSideView)layout.findViewById(R.id.day_4_view);
		final PrimarySnnSideView d5 = (PrimarySnnSideView)layout.findViewById(R.id.day_5_view);
		
		// set up the day number indexes
		final Hashtable<Integer, PrimarySnnSideView> days = new Hashtable<Integer, PrimarySnnSideView>();
		// Only parcels whose dayNum is one of these keys get drawn; the listeners below skip
		// parcels with any other day number.
		days.put(0, d1);
		days.put(1, d2);
		days.put(2, d3);
		days.put(3, d4);
		days.put(4, d5);
		
		window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Set on the window, the scroll view and the inner layout, so a tap anywhere on the
		// content closes the popup.
		OnClickListener onClickListener = new OnClickListener()
		   	{
			    @Override 
			    public void onClick(View view)
			    {
					if(mPopUp != null) { mPopUp.dismiss(); }
			    }
		   	};
		window.setOnClickListener(onClickListener);
		layout.setOnClickListener(onClickListener);
		layout.findViewById(R.id.day_fragment_layout).setOnClickListener(onClickListener);
		
		// create the pop up and set its size and look
		mPopUp = new PopupWindow(window);
		mPopUp.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        Point size = new Point();
        // The width and height are whatever overrideGetSize writes into the Point from the
        // activity's default display.
        CompatibilityFunctions.overrideGetSize(activity.getWindowManager().getDefaultDisplay(), size);
        mPopUp.setHeight(size.y);
        mPopUp.setWidth(size.x);
		mPopUp.setBackgroundDrawable(new BitmapDrawable());
		mPopUp.setFocusable(true);
		mPopUp.setTouchable(true);
		mPopUp.setOutsideTouchable(false);
		mPopUp.setAnimationStyle(R.style.FadeAnimation);
		
		// north shore click listener
		mNorthOnClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				title.setText("NORTH SHORE");
				// fill up the window
				for(GeneralForecastDayParcel p : data)
				{
					// Rows are refilled on every click, so switching coasts overwrites the
					// previous coast's values. A row with no matching parcel keeps whatever it
					// showed last.
					if(days.containsKey(p.dayNum)) { days.get(p.dayNum).SetValues(p.northData, convertDay(p.day), isHawScale); }
				}
				// show it
				mPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				mPopUp.update();
			}
		};

		// east side click listener
		mEastOnClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				title.setText("EAST SIDE");
				// fill up the window
				for(GeneralForecastDayParcel p : data)
				{
					if(days.containsKey(p.dayNum)) { days.get(p.dayNum).SetValues(p.eastData, convertDay(p.day), isHawScale); }
				}
				// show it
				mPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				mPopUp.update();
			}
		};
		
		// south shore click listener
		mSouthOnClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				title.setText("SOUTH SHORE");
				// fill up the window
				for(GeneralForecastDayParcel p : data)
				{
					if(days.containsKey(p.dayNum)) { days.get(p.dayNum).SetValues(p.southData, convertDay(p.day), isHawScale); }
				}
				// show it
				mPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				mPopUp.update();
			}
		};
		
		// west side click listener
		mWestOnClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				title.setText("WEST SIDE");
				// fill up the window
				for(GeneralForecastDayParcel p : data)
				{
					if(days.containsKey(p.dayNum)) { days.get(p.dayNum).SetValues(p.westData, convertDay(p.day), isHawScale); }
				}
				// show it
				mPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				mPopUp.update();
			}
		};
	}

    /**
     * Upper-cases the label in the default locale. It then turns a space followed by an apostrophe
     * into a line break plus an opening black font tag, and turns any later apostrophe into a
     * closing tag. For "mon '12'" the result is "MON\n<font color=\"black\">12</font>".
     */
    private String convertDay(String day)
    {
        day = day.toUpperCase(Locale.getDefault());
        day = day.replace(" '", "\n<font color=\"black\">");
        day = day.replace("'", "</font>");
        return day;
    }
	
	public OnClickListener getNorthOnClickListener()
	{
		return mNorthOnClickListener;
	}
	
	public OnClickListener getEastOnClickListener()
	{
		return mEastOnClickListener;
	}
	
	public OnClickListener getSouthOnClickListener()
	{
		return mSouthOnClickListener;
	}
	
	public OnClickListener getWestOnClickListener()
	{
		return mWestOnClickListener;
	}

	/**
	 * Closes the popup, whichever coast listener last opened it.
	 */
	public void Dismiss()
	{
		if(mPopUp != null) { mPopUp.dismiss(); }
	}
}
