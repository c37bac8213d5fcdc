/*
 * Shows one day's surf forecast but builds its content lazily: onCreateView inflates only a shell
 * with a progress bar and starts a cursor loader over the general forecast rows. When the first
 * non-empty result arrives, populateFields hides the progress bar, inflates the forecast views
 * from a ViewStub, fills them from the parcel whose dayNum matches the "daynum" argument and wires
 * tap popups. mForecastTitle stays null until that inflation, and onResume and
 * generateShareableString use it as the sign that the views exist.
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
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.popups.PopUpSwellForecast;
import com.dalnovik.hsf.popups.PopUpWindForecast;
import com.dalnovik.hsf.views.PrimarySnnSideView;
import com.dalnovik.hsf.views.WindView;

import java.util.Collection;

public class DayLiteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private int mDayNum;
    private String mDay;
    private String mForecastScale;
    private boolean mIsHawScale;

    /**
     * Null until the ViewStub is inflated; while it is null, every view and popup field below is
     * null as well.
     */
    private TextView mForecastTitle = null;

    private PrimarySnnSideView mViewNorth = null;
    private PrimarySnnSideView mViewEast = null;
    private PrimarySnnSideView mViewSouth = null;
    private PrimarySnnSideView mViewWest = null;
    private WindView mWindView = null;

    Collection<GeneralForecastDayParcel> mData;
    private PopUpSwellForecast mPopUpSwell = null;
    private PopUpWindForecast mPopUpWind = null;

    /**
     * Visible while the first load is pending; populateFields hides it and nothing shows it again.
     */
    private ProgressBar  mProgress;

    private ViewGroup mRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (ViewGroup)inflater.inflate(R.layout.fragment_day_lite, null);
        mProgress = (ProgressBar)mRoot.findViewById(R.id.day_progress);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mRoot.getContext());
        mForecastScale = prefs.getString(getResources().getString(R.string.pref_height),
                getResources().getString(R.string.scale_hawaiian));

        mDayNum = getArguments().getInt("daynum");

        // Loader ids are per activity, so day N uses id N + 1 to keep each day's loader apart; a
        // missing "daynum" reads as 0.
        int id = mDayNum + 1;
        getActivity().getSupportLoaderManager().initLoader(id, null, this);

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read on every resume, even before the views exist, so the next populateFields uses the
        // current setting.
        mForecastScale = prefs.getString(getResources().getString(R.string.pref_height), getResources().getString(R.string.scale_hawaiian));

        // Before the first load the views are still inside the ViewStub, so only the scale string
        // is updated.
        if (mForecastTitle != null) {
            mIsHawScale = mForecastScale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian)) == 0;

            mViewNorth.SetHeightScale(mIsHawScale);
            mViewEast.SetHeightScale(mIsHawScale);
            mViewSouth.SetHeightScale(mIsHawScale);
            mViewWest.SetHeightScale(mIsHawScale);

            // mData is non-null here because the views are inflated only from populateFields,
            // after mData is set.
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
        // Before data arrives the share text is empty rather than built from absent views.
        if (mForecastTitle != null) {
            // With an empty scale the text reads "... at X (). Winds"; the first replaceAll drops
            // the "()", and the second turns each double space into one in a single pass, so three
            // spaces become two.
            return String.format("%s for %s shows North shore at %s, East side at %s, South shore at %s, and West side at %s (%s). Winds are from the %s.",
                    getString(R.string.app_name), mDay,
                    mViewNorth.generateShareableString(), mViewEast.generateShareableString(),
                    mViewSouth.generateShareableString(), mViewWest.generateShareableString(),
                    mForecastScale, mWindView.generateShareableString())
                    .replaceAll("\\(\\)", "").replaceAll("  ", " "); // delete any blank strings
        }else{
            return "";
        }
    }

    private void populateFields(Collection<GeneralForecastDayParcel> data) {
        mProgress.setVisibility(View.GONE);
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so later loads
        // skip this block and reuse the stored views.
        if (mForecastTitle == null){
            // Inflate view
            ViewStub stub = (ViewStub)mRoot.findViewById(R.id.day_stub);
            View inflated = stub.inflate();

            // Find pointers to views
            mForecastTitle = (TextView) inflated.findViewById(R.id.day_snn_title_day);
            mViewNorth = (PrimarySnnSideView) inflated.findViewById(R.id.day_north_view);
            mViewEast = (PrimarySnnSideView) inflated.findViewById(R.id.day_east_view);
            mViewSouth = (PrimarySnnSideView) inflated.findViewById(R.id.day_south_view);
            mViewWest = (PrimarySnnSideView) inflated.findViewById(R.id.day_west_view);
            mWindView = (WindView) inflated.findViewById(R.id.day_wind_view);
        }

        mIsHawScale = mForecastScale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian)) == 0;

        for (GeneralForecastDayParcel day : data){
            // Every parcel with a matching dayNum is applied, the last one winning; with no match
            // the views stay at their layout defaults but the popups are still wired.
            if (day.dayNum == mDayNum){
                mDay = day.day;
                mForecastTitle.setText(day.day.toUpperCase());

                mViewNorth.SetValues(day.northData, "NORTH", mIsHawScale);
                mViewEast.SetValues(day.eastData, "EAST", mIsHawScale);
                mViewSouth.SetValues(day.southData, "SOUTH", mIsHawScale);
                mViewWest.SetValues(day.westData, "WEST", mIsHawScale);

                mWindView.SetValues(day);
            }
        }

        SetPopups(mIsHawScale);
    }

    private void SetPopups(boolean isHawScale){
        // Popups are rebuilt with the whole mData collection and the given scale, replacing
        // earlier click listeners.
        mPopUpSwell = new PopUpSwellForecast(getActivity(),  getLayoutInflater(null), mRoot, mData, isHawScale);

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
        // No projection, selection or sort order, so every column of every row under the general
        // URI is loaded.
        return new CursorLoader(getActivity(), dbURL, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // If there isn't data, nothing to do
        if (cursor != null && cursor.moveToFirst()) {
            // A null or empty result never reaches populateFields, so on the first load the
            // progress bar keeps showing.
            mData = GeneralForecastTable.CursorToDayParcelCollection(cursor);
            populateFields(mData);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }
}
