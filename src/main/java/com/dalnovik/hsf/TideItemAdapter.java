package com.dalnovik.hsf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TideItemAdapter.java
 * 
 * An adapter used to show tide information
 */
public class TideItemAdapter extends ArrayAdapter<TideDayParcel>
{
	// The context of the adapter
	private Context mContext;

	// The list of tides
	private List<TideDayParcel> mTides;

	// The fragment / view resource
	private int mLayoutResourceId;

	// View holder for a particular view
	static class ViewHolder
	{
		TextView locationTitle;

		TextView isHigh1;
		TextView time1;
		TextView height1;

		TextView isHigh2;
		TextView time2;
		TextView height2;

		TextView isHigh3;
		TextView time3;
		TextView height3;

		TextView isHigh4;
		TextView time4;
		TextView height4;
	}

	/**
	 * Each row shows up to four tides for one day. The layout must contain every id looked up in
	 * getView.
	 */
	public TideItemAdapter(Context context, int resourceId, List<TideDayParcel> tideParcels)
	{
		super(context, resourceId, tideParcels);
		mContext = context;
		mTides = tideParcels;
		mLayoutResourceId = resourceId;
	}
	
	// Update the tides
	public void UpdateTides(List<TideDayParcel> tides)
	{
		// The new tides go into the list handed to super, which is mTides too, so the count and
		// the rows agree; clear and addAll notify the list of the change.
		List<TideDayParcel> newTides = new ArrayList<TideDayParcel>(tides);
		clear();
		addAll(newTides);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder = null;

		// Views are inflated and looked up only for new rows; recycled rows carry their ViewHolder
		// in the tag.
		if (row == null)
		{
			// Initialize the row and the holder
			LayoutInflater inflater = LayoutInflater.from(mContext);
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder = new ViewHolder();

			// Grab all of the tide texts
			holder.locationTitle = (TextView) row
					.findViewById(R.id.list_item_tide_location_title);
			holder.isHigh1 = (TextView) row
					.findViewById(R.id.list_item_tide_height_label_1);
			holder.time1 = (TextView) row
					.findViewById(R.id.list_item_tide_time_1);
			holder.height1 = (TextView) row
					.findViewById(R.id.list_item_tide_height_1);
			holder.isHigh2 = (TextView) row
					.findViewById(R.id.list_item_tide_height_label_2);
			holder.time2 = (TextView) row
					.findViewById(R.id.list_item_tide_time_2);
			holder.height2 = (TextView) row
					.findViewById(R.id.list_item_tide_height_2);
			holder.isHigh3 = (TextView) row
					.findViewById(R.id.list_item_tide_height_label_3);
			holder.time3 = (TextView) row
					.findViewById(R.id.list_item_tide_time_3);
			holder.height3 = (TextView) row
					.findViewById(R.id.list_item_tide_height_3);
			holder.isHigh4 = (TextView) row
					.findViewById(R.id.list_item_tide_height_label_4);
			holder.time4 = (TextView) row
					.findViewById(R.id.list_item_tide_time_4);
			holder.height4 = (TextView) row
					.findViewById(R.id.list_item_tide_height_4);

			// Update the row tag
			row.setTag(holder);
		}
		else
		{
			// Extract from the old holder
			holder = (ViewHolder) row.getTag();
		}

		// Grab the corresponding location tide object
		TideDayParcel day = mTides.get(position);

		// Sort the tides by time
		Collections.sort(day.tides, new TideComparator());

		// Set title text
		holder.locationTitle.setText(day.location);

		// Now set each tide item, depending on if they exist or not
		SetTideViewItems(day.tides, 0, holder.isHigh1, holder.time1,
				holder.height1);
		// Slots past the tide count are hidden. A day with two tides fills slots 1 and 2 and hides
		// 3 and 4.
		SetTideViewItems(day.tides, 1, holder.isHigh2, holder.time2,
				holder.height2);
		SetTideViewItems(day.tides, 2, holder.isHigh3, holder.time3,
				holder.height3);
		SetTideViewItems(day.tides, 3, holder.isHigh4, holder.time4,
				holder.height4);

		return row;
	}

	// Used to set the tide texts of a view in an easy way
	private void SetTideViewItems(ArrayList<TideParcel> tides, int position,
			TextView isHigh, TextView time, TextView height)
	{
		// Validate the position
		if (position < tides.size())
		{
			TideParcel tide = tides.get(position);

			// Set text depending on tide's value
			isHigh.setText((tide.isHigh) ? "H" : "L");
			time.setText(tide.time);
			height.setText(tide.height);

			// Make all items visible
			isHigh.setVisibility(View.VISIBLE);
			// A recycled row may have these views hidden, so visibility must be restored here.
			time.setVisibility(View.VISIBLE);
			height.setVisibility(View.VISIBLE);
		}
		else
		{
			// Make all items disappear
			isHigh.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			height.setVisibility(View.GONE);
		}
	}
}
