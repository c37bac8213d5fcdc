/*
 * Shows one island's tide locations for the current day as a list, and opens a detail screen for
 * the location the user taps. The island name comes from the fragment arguments. onCreate starts a
 * loader on the activity's loader manager, and onCreateLoader queries the provider's grouped-tides
 * route for that island and today's date. onLoadFinished turns the cursor into sorted
 * TideDayParcel items that replace the adapter's contents. A tap sends the row's location title
 * and the island to SingleTideLocationActivity.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralTidesTable;
import com.dalnovik.hsf.database.SnnDatabase;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TideListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    @SuppressWarnings("unused")
    private static final String TAG = "TideListFragment";

    private TideItemAdapter mTideAdapter;
    private String mIsland;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, mIsland stays null and neither the loader nor the list adapter is set
        // up.
        if (args == null){
            return;
        }
        mIsland = args.getString("Island");
        // The island's position in SnnDatabase.getIslands() is the loader id. Because the loader
        // manager belongs to the activity, distinct ids keep each island tab's loader apart. An
        // island absent from the list gives -1.
        final int islandId = SnnDatabase.getIslands().indexOf(mIsland);
        getActivity().getSupportLoaderManager().initLoader(islandId, null, this);

        // Initialize Adapter
        List<TideDayParcel> items = new ArrayList<TideDayParcel>();
        mTideAdapter = new TideItemAdapter(getActivity(), R.layout.listview_tide_item, items);
        setListAdapter(mTideAdapter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // Any exception while styling the list is swallowed, so the list keeps its default
            // look; a divider height of 0 hides the divider drawable.
            getListView().setDivider(getResources().getDrawable(R.drawable.light_grey));
            getListView().setDividerHeight(0);
            getListView().setSelector(android.R.color.transparent);
            getListView().setCacheColorHint(Color.TRANSPARENT);
        }catch (Exception e){
            // do nothing
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Relies on every row layout containing list_item_tide_location_title; its displayed text
        // becomes the location key for the detail screen.
        TextView tideLocation = (TextView) v.findViewById(R.id.list_item_tide_location_title);
        Intent intent = new Intent(getActivity().getBaseContext(), SingleTideLocationActivity.class);
        intent.putExtra(SingleTideLocationActivity.KEY_TIDE_LOCATION, tideLocation.getText());
        intent.putExtra(SingleTideLocationActivity.KEY_TIDE_ISLAND, mIsland);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormatter = GeneralTidesTable.getDateFormatter();
        Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI
                + "/" + HsfContentProvider.GENERAL_TIDES_DISTINCT_GROUPED);
        String[] projection = new String[] {
                "MIN(_id)",
                "_id",
                "TideLocation",
                "Sunrise",
                "Sunset"
        };
        // Argument order matters: the grouped route reads the first value as Island and the second
        // as DayValue, here today's date in GeneralTidesTable's format. That route does not use
        // the projection, selection or sort order built here.
        String[] selectionArgs = new String[] { mIsland, dateFormatter.format(calendar.getTime()) };
        String selection = "Island=?";
        String sortOrder = "TideLocation";
        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, projection, selection,
                selectionArgs, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Collection<TideDayParcel> tideDays;
        // An empty cursor leaves the adapter's current items in place.
        if (cursor.moveToFirst()) {
            do {
                tideDays = GeneralTidesTable.CursorToListItemTideDayParcels(cursor);
            } while (cursor.moveToNext());
            List<TideDayParcel> tideItems = new ArrayList<TideDayParcel>(tideDays);
            // Sorting relies on TideDayParcel's natural ordering.
            Collections.sort(tideItems);
            mTideAdapter.clear();
            // addAll is only called on API 11 (Honeycomb) or later; older devices get one add call
            // per item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mTideAdapter.addAll(tideItems);
            } else {
                for (TideDayParcel item : tideItems) {
                    mTideAdapter.add(item);
                }
            }
            mTideAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing to release: the adapter holds TideDayParcel objects built from the cursor, not the
     * cursor itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }
}
