/*
 * Shows one day's surf forecast: a title, four shore views and a wind view, each opening a detail
 * popup when tapped. onCreateView inflates the layout and starts a cursor loader over the general
 * forecast rows; onLoadFinished turns them into day parcels kept in mData, and populateFields
 * fills the views from the parcel whose dayNum matches the "daynum" argument. The height scale
 * preference is reduced to mIsHawScale, true when it equals the Hawaiian scale name ignoring case,
 * and onResume reapplies it and rebuilds the popups. The Share menu item sends a plain-text
 * summary built from the views.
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
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.popups.PopUpSwellForecast;
import com.dalnovik.hsf.popups.PopUpWindForecast;
import com.dalnovik.hsf.views.PrimarySnnSideView;
import com.dalnovik.hsf.views.WindView;

import java.util.Collection;

public class DayFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private int mDayNum;
    private String mDay;
    private String mForecastScale;
    private boolean mIsHawScale;

	private TextView mForecastTitle;

    private PrimarySnnSideView mViewNorth;
    private PrimarySnnSideView mViewEast;
    private PrimarySnnSideView mViewSouth;
    private PrimarySnnSideView mViewWest;
    private WindView mWindView;

    /**
     * All loaded day parcels, not only this day's; the popups receive the whole collection. Null
     * until the first non-empty load.
     */
    Collection<GeneralForecastDayParcel> mData;
    private PopUpSwellForecast mPopUpSwell;
    private PopUpWindForecast mPopUpWind;
    private ViewGroup mRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so onOptionsItemSelected is called for the Share item.
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(
				R.layout.fragment_day, null);

		// Set Views
		mForecastTitle = (TextView)mRoot.findViewById(R.id.day_snn_title_day);

        mViewNorth = (PrimarySnnSideView)mRoot.findViewById(R.id.day_north_view);
        mViewEast = (PrimarySnnSideView)mRoot.findViewById(R.id.day_east_view);
        mViewSouth = (PrimarySnnSideView)mRoot.findViewById(R.id.day_south_view);
		mViewWest = (PrimarySnnSideView)mRoot.findViewById(R.id.day_west_view);
        mWindView = (WindView)mRoot.findViewById(R.id.day_wind_view);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mRoot.getContext());
        mForecastScale = prefs.getString(getResources().getString(R.string.pref_height),
                getResources().getString(R.string.scale_hawaiian));

		// Bundle.getInt returns 0 when the key is absent, so a fragment without "daynum" shows day
		// 0.
		mDayNum = getArguments().getInt("daynum");

        // The loader manager belongs to the activity, so each day needs its own loader id: day 0
        // uses id 1, day 1 uses id 2, and so on.
        int id = mDayNum + 1;
        getActivity().getSupportLoaderManager().initLoader(id, null, this);

		return mRoot;
	}
	
	@Override
    public void onResume() {
        super.onResume();

	    // Re-read on each resume so a scale changed in settings reaches the shore views and the
	    // popups.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    mForecastScale = prefs.getString(getResources().getString(R.string.pref_height), getResources().getString(R.string.scale_hawaiian));
        // A stored value equal to the Hawaiian scale name in any letter case gives true; any other
        // value gives false.
        mIsHawScale = mForecastScale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian)) == 0;

        mViewNorth.SetHeightScale(mIsHawScale);
        mViewEast.SetHeightScale(mIsHawScale);
        mViewSouth.SetHeightScale(mIsHawScale);
        mViewWest.SetHeightScale(mIsHawScale);

        // Popups are rebuilt in the current scale once the first load has set mData.
        if (mData != null) {
            SetPopups(mIsHawScale);
        }
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Respond to the action bar's Share button
            case R.id.share:
                String strShareMsg = generateShareableString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, strShareMsg);
                startActivity(Intent.createChooser(intent, getText(R.string.title_share)));
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    protected String generateShareableString(){
        // The scale fills the parentheses; when it is empty the leftover "()" is removed, and
        // double spaces left by empty pieces are collapsed in one pass.
        return String.format("%s for %s shows North shore at %s, East side at %s, South shore at %s, and West side at %s (%s). Winds are from the %s.",
                getString(R.string.app_name), this.mDay,
                mViewNorth.generateShareableString(), mViewEast.generateShareableString(),
                mViewSouth.generateShareableString(), mViewWest.generateShareableString(),
                mForecastScale, mWindView.generateShareableString())
                .replaceAll("\\(\\)", "").replaceAll("  ", " ");

    }
	
	private void populateFields(Collection<GeneralForecastDayParcel> data) {
        // mForecastScale holds the value read in onCreateView or by the latest onResume.
        mIsHawScale = mForecastScale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian)) == 0;

		for (GeneralForecastDayParcel day : data){
			// Every parcel with a matching dayNum is applied, so the last match wins; with no
			// match the views keep their previous values but the popups are still rebuilt.
			if (day.dayNum == mDayNum){
                mDay = day.day;
				mForecastTitle.setText(day.day.toUpperCase());

                mViewNorth.SetValues(day.northData, "<b>NORTH</b>", mIsHawScale);
                mViewEast.SetValues(day.eastData, "<b>EAST</b>", mIsHawScale);
                mViewSouth.SetValues(day.southData, "<b>SOUTH</b>", mIsHawScale);
                mViewWest.SetValues(day.westData, "<b>WEST</b>", mIsHawScale);

                mWindView.SetValues(day);
			}
		}

		SetPopups(mIsHawScale);
	}

    private void SetPopups(boolean isHawScale){
        // Each call creates fresh popups bound to the current mData and scale, replacing the
        // listeners set by the previous call.
        mPopUpSwell = new PopUpSwellForecast(getActivity(), getLayoutInflater(null), mRoot, mData, isHawScale);

        mViewNorth.setOnClickListener(mPopUpSwell.getNorthOnClickListener());
        mViewEast.setOnClickListener(mPopUpSwell.getEastOnClickListener());
        mViewSouth.setOnClickListener(mPopUpSwell.getSouthOnClickListener());
        mViewWest.setOnClickListener(mPopUpSwell.getWestOnClickListener());

        mPopUpWind = new PopUpWindForecast(getActivity(), getLayoutInflater(null), mRoot, mData);
        mWindView.setOnClickListener(mPopUpWind.getOnClickListener());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Now create a new cursor loader for the given tables
        Uri dbURL = Uri.parse(HsfContentProvider.CONTENT_URI + "/general");
        // Null projection, selection and sort order: the loader returns every column of every row
        // behind the general forecast URI.
        return new CursorLoader(getActivity(), dbURL, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // If there isn't data, nothing to do
        if (cursor != null && cursor.moveToFirst()) {

            mData = GeneralForecastTable.CursorToDayParcelCollection(cursor);
            populateFields(mData);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }
}
