/*
 * Shows a full-screen popup with a five-day wind forecast. The constructor inflates window_wind,
 * maps day indexes 0 to 4 to its five WindView rows and sizes the PopupWindow to the display
 * through overrideGetSize. It builds a single click listener, returned by getOnClickListener, that
 * fills the rows from the data collection and shows the popup centred on rootView.
 */
package com.dalnovik.hsf.popups;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovik.hsf.CompatibilityFunctions;
import com.dalnovik.hsf.GeneralForecastDayParcel;
import com.dalnovik.hsf.R;
import com.dalnovik.hsf.views.WindView;

import java.util.Collection;
import java.util.Hashtable;

public class PopUpWindForecast
{	
	private PopupWindow mPopUp;
	private OnClickListener mOnClickListener;
	
	public PopUpWindForecast(final Activity activity, final LayoutInflater inflater, final View rootView, final Collection<GeneralForecastDayParcel> data)
	{

		// inflate the window and get all references
		View window = inflater.inflate(R.layout.window_wind, null, false);
		View layout = window.findViewById(R.id.day_fragment_scrollview);
		final TextView title = (TextView)layout.findViewById(R.id.day_snn_title);
		final WindView d1 = (WindView)layout.findViewById(R.id.day_1_view);
		final WindView d2 = (WindView)layout.findViewById(R.id.day_2_view);
		final WindView d3 = (WindView)layout.findViewById(R.id.day_3_view);
		final WindView d4 = (WindView)layout.findViewById(R.id.day_4_view);
		final WindView d5 = (WindView)layout.findViewById(R.id.day_5_view);
		
		// set up the day number indexes
		final Hashtable<Integer, WindView> days = new Hashtable<Integer, WindView>();
		days.put(0, d1);
		days.put(1, d2);
		days.put(2, d3);
		days.put(3, d4);
		days.put(4, d5);
		
		window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		// create the pop up and set its size and look
		mPopUp = new PopupWindow(window);
		mPopUp.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT);
		
        Point size = new Point();
        CompatibilityFunctions.overrideGetSize(activity.getWindowManager().getDefaultDisplay(), size);
        mPopUp.setHeight(size.y);
        mPopUp.setWidth(size.x);
		mPopUp.setBackgroundDrawable(new BitmapDrawable());
		mPopUp.setFocusable(true);
		mPopUp.setTouchable(true);
		mPopUp.setOutsideTouchable(false);
		mPopUp.setAnimationStyle(R.style.FadeAnimation);
		// Every finger lift inside the popup closes it. Returning false leaves the event to go on
		// to the popup's normal touch handling.
		mPopUp.setTouchInterceptor(new OnTouchListener()
		{
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        if(event.getAction() == MotionEvent.ACTION_UP) { mPopUp.dismiss(); }
		        return false;
		    }
		});
		
		// wind forecast click listener
		mOnClickListener = new OnClickListener()
		{
			// Runs on each click and reuses the same popup, so the rows are refilled every time
			// before the popup is shown.
			public void onClick(View v)
			{
				title.setText("WIND FORECAST");
				// fill up the window
				for(GeneralForecastDayParcel p : data)
				{
					// Each row gets the whole parcel for its day. Parcels whose dayNum is not 0 to
					// 4 are skipped, and rows with no matching parcel keep their previous values.
					if(days.containsKey(p.dayNum)) { days.get(p.dayNum).SetValues(p); }
				}
				// show it
				mPopUp.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				mPopUp.update();
			}
		};
	}
	
	public OnClickListener getOnClickListener()
	{
		return mOnClickListener;
	}

	/**
	 * Closes the popup without needing a touch on it.
	 */
	public void Dismiss()
	{
		if(mPopUp != null) { mPopUp.dismiss(); }
	}
}
