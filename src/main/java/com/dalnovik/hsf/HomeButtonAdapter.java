/*
 * Turns an array of HomeButtonInfo into grid cells: for each position it resolves the button's
 * title, subtitle and background resources and shows them in a HomeButtonView.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnovik.hsf.views.HomeButtonView;

public class HomeButtonAdapter extends BaseAdapter {
	private Context mContext;
	private HomeButtonInfo[] mButtons;
	
	public HomeButtonAdapter(Context c, HomeButtonInfo[] buttonInfo)
	{
		mContext = c;
		mButtons = buttonInfo;
	}

	public int getCount() {
		return mButtons.length;
	}

	@Override
	public Object getItem(int position) {
		// Items aren't looked up through the adapter; HomeGridActivity's listeners index their own
		// button array by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeButtonInfo button = mButtons[position];
		String title = mContext.getResources().getString(button.titleId);
		String subtitle = mContext.getResources().getString(button.subtitleId);
		Drawable bg = mContext.getResources().getDrawable(button.backgroundId);
		
		HomeButtonView hb;
		// A recycled view is updated with setProperties instead of being rebuilt, so scrolling
		// reuses cells.
		if(convertView == null)
		{
			hb = new HomeButtonView(mContext, title, subtitle, bg);
		}
		else
		{
			hb = (HomeButtonView)convertView;
			hb.setProperties(title, subtitle, bg);
		}
		return hb;
	}
}
