/*
 * One page of the location pager, showing a five-day forecast for the location given in its
 * arguments. onCreateView hides the title and day views behind a progress bar, reads the
 * wave-height scale preference, and starts a cursor loader keyed by the page id. onCreateLoader
 * queries the forecast rows for that location. onLoadFinished turns the cursor into a
 * LocationForecastParcel, fills the five day views and swaps the progress bar for the content. The
 * share item sends the parcel's share text, so it has content only after a load has produced a
 * parcel.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.LocationsForecastTable;
import com.dalnovik.hsf.views.LocationForecastView;
import com.dalnovik.hsf.views.PrimarySnnSideView;

public class SingleLocationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
	private ProgressBar mProgressBar;
	private PrimarySnnSideView mDay1;
	private PrimarySnnSideView mDay2;
	private PrimarySnnSideView mDay3;
	private PrimarySnnSideView mDay4;
	private PrimarySnnSideView mDay5;
	private TextView mLocationView;
	private String mLocation;
	private LocationForecastView mLocationForecastView;
	private LocationForecastParcel mParcel;
	/**
	 * True when the height preference equals the Hawaiian scale string; it is passed to every day
	 * view.
	 */
	private boolean useHawaiianScale = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the share item would not reach this fragment's onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_location_forecast, null);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.location_progress_bar);
		mLocationView = (TextView) rootView.findViewById(R.id.day_snn_title);
		mDay1 = (PrimarySnnSideView) rootView.findViewById(R.id.day_1_view);
		mDay2 = (PrimarySnnSideView) rootView.findViewById(R.id.day_2_view);
		mDay3 = (PrimarySnnSideView) rootView.findViewById(R.id.day_3_view);
		mDay4 = (PrimarySnnSideView) rootView.findViewById(R.id.day_4_view);
		mDay5 = (PrimarySnnSideView) rootView.findViewById(R.id.day_5_view);

		// Content starts hidden and the spinner shown; this stays so until onLoadFinished receives
		// a non-null parcel.
		setViewVisibility(mLocationView, View.GONE);
		setViewVisibility(mDay1, View.GONE);
		setViewVisibility(mDay2, View.GONE);
		setViewVisibility(mDay3, View.GONE);
		setViewVisibility(mDay4, View.GONE);
		setViewVisibility(mDay5, View.GONE);
		setViewVisibility(mProgressBar, View.VISIBLE);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
		// Reads the stored scale, using the Hawaiian scale string when nothing is stored, and
		// compares it with that string ignoring case; any other value selects the other scale.
		useHawaiianScale = prefs.getString(getResources().getString(R.string.pref_height), getResources().getString(R.string.scale_hawaiian)).compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian)) == 0;


		// mLocation must be set before initLoader, because a new loader is created through
		// onCreateLoader during that call and uses mLocation in its where clause. The loader id is
		// the page position, which keeps pages apart in the activity's shared loader manager.
		mLocation = getArguments().getString(SingleIslandLocationActivity.KEY_LOCATION);

		mLocationView.setText(mLocation);

		// loader manager
		getActivity().getSupportLoaderManager().initLoader(getArguments().getInt(SingleIslandLocationActivity.KEY_PAGE_ID), null, this);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
    	case R.id.share:
    		// generateShareableString yields null until a load has produced a parcel.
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

	/**
	 * Returns the parcel's share text, or null while no parcel has been loaded.
	 */
	protected String generateShareableString() {
		if(mParcel != null)
			return mParcel.toShareString();

		return null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/locations_forecast");

		String where = "Location= ?";
		String[] whereArgs = new String[] { mLocation };

		// A null projection asks for all columns, and a null sort order leaves row order to the
		// provider.
		return new CursorLoader(getActivity(), uri, null, where, whereArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// When this returns null, the views keep their current state, including the visible
		// progress bar.
		mParcel = LocationsForecastTable.CursorToLocationForecastParcel(cursor);

		if(mParcel != null){
			// Each day view gets that day's data, its side field and the scale flag.
			mDay1.SetValues(mParcel.day1, mParcel.day1.side, useHawaiianScale);
			mDay2.SetValues(mParcel.day2, mParcel.day2.side, useHawaiianScale);
			mDay3.SetValues(mParcel.day3, mParcel.day3.side, useHawaiianScale);
			mDay4.SetValues(mParcel.day4, mParcel.day4.side, useHawaiianScale);
			mDay5.SetValues(mParcel.day5, mParcel.day5.side, useHawaiianScale);

			setViewVisibility(mLocationView, View.VISIBLE);
			setViewVisibility(mDay1, View.VISIBLE);
			setViewVisibility(mDay2, View.VISIBLE);
			setViewVisibility(mDay3, View.VISIBLE);
			setViewVisibility(mDay4, View.VISIBLE);
			setViewVisibility(mDay5, View.VISIBLE);
			setViewVisibility(mProgressBar, View.GONE);
		}
	}

	/**
	 * Null-checked so a layout lacking one of the ids does not stop the other views from updating.
	 */
	private void setViewVisibility(View view, int visibility){
		if(view != null)
			view.setVisibility(visibility);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
