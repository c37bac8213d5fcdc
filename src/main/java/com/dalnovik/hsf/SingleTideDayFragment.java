/*
 * One tide page for a single tide location. It loads the rows whose ids the activity placed in its
 * arguments, turns them into sorted TideDayParcel days and appends one TideDayInfoView per day to
 * the layout. The loader is started in onCreateView with the page arguments, and onCreateLoader
 * builds an IN clause with one placeholder per id. Sharing reads from the first day view, so it
 * needs a load that added at least one view.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralTidesTable;
import com.dalnovik.hsf.views.TideDayInfoView;

import java.util.ArrayList;
import java.util.Collections;

public class SingleTideDayFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private ViewGroup mLayout;
	private TideDayInfoView mTidesForDayView;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tides, null);
		mLayout = (ViewGroup) rootView.findViewById(R.id.tides_fragment_layout);
		mProgressBar = (ProgressBar)mLayout.findViewById(R.id.tides_progress);
		int id = getArguments().getInt(SingleTideLocationActivity.KEY_TAB_ID);

		// The loader id is the tab position plus one, which gives each page a distinct id in the
		// activity's shared loader manager. The arguments bundle is passed through so
		// onCreateLoader can read the id list.
		getActivity().getSupportLoaderManager().initLoader(id + 1, getArguments(), this);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.share:
			String msg = generateShareableString();
			Intent shareIntent = new Intent(
					Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
			startActivity(Intent.createChooser(shareIntent, getText(R.string.title_share)));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected String generateShareableString() {
		// For example: "X tides for Mon include 2 high tide at 6:00, 0.5 low tide at 12:10.
		// Sunrise is at …". This assumes the first load has set mTidesForDayView to the first day.
		String msg = String.format("%s tides for %s include ", mTidesForDayView.getLocation(), mTidesForDayView.getDay());
		for(TideParcel t : mTidesForDayView.getTides()){
			msg = msg.concat(String.format("%s, ", generateTideString(t)));
		}

		// Drops the trailing ", " the loop leaves after the last tide, or the space when there is none.
		msg = msg.substring(0, msg.length() - (mTidesForDayView.getTides().isEmpty() ? 1 : 2));

		msg = msg.concat(String.format(". Sunrise is at %s and sunset is at %s", mTidesForDayView.getSunrise(), mTidesForDayView.getSunset()));

		return msg;
	}

	private String generateTideString(TideParcel tide){
		// isHigh chooses "high" or "low"; height and time are formatted with %s, so their string
		// forms are used as they are.
		return String.format("%s %s tide at %s", tide.height, tide.isHigh ? "high" : "low", tide.time);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		ArrayList<Integer> locations = args.getIntegerArrayList(SingleTideLocationActivity.KEY_TIDE_LOCATION_ID);
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/specific_tides");


		// For ids [4, 9, 12], where becomes "GeneralTides._id IN (?,?,?)" and whereArr becomes
		// ["4","9","12"]; an empty list gives "GeneralTides._id IN ()" with no arguments.
		int len = locations.size();
		String[] whereArr = new String[len];
		String where = "GeneralTides._id IN (";

		int pos = 0;
		for(Integer v : locations){
			if(pos == 0){
				where = where.concat("?");
			}
			else {
				where = where.concat(",?");
			}
			whereArr[pos++] = v.toString();
		}
		where = where.concat(")");

		// Rows are ordered by _id here, but the days are sorted again after conversion.
		return new CursorLoader(getActivity(), uri, null, where, whereArr, "_id");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor returns early, which leaves the progress bar showing.
		if(cursor == null || !cursor.moveToFirst()){
			return;
		}

		ArrayList<TideDayParcel> tideList = new ArrayList<TideDayParcel>(GeneralTidesTable.CursorToTideDayParcels(cursor));

		// Uses TideDayParcel's natural ordering, which also decides which day ends up first and so
		// is shared.
		Collections.sort(tideList);

		if(tideList.size() > 0)
		{
			for(TideDayParcel t : tideList){
				// The spinner goes away as soon as one day view is added; later passes repeat the
				// same call.
				mProgressBar.setVisibility(View.GONE);
				TideDayInfoView tideDayView = new TideDayInfoView(getActivity());
				tideDayView.setTideDay(t);
				// Padding is 10 pixels on each side.
				tideDayView.setPadding(10,10,10,10);
				mLayout.addView(tideDayView);
				// The first day, today, is the one the share item sends.
				if (mTidesForDayView == null)
					mTidesForDayView = tideDayView;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {


	}
}
