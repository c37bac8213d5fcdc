/*
 * Lists the buoys for one location as two-line rows and opens a detail screen for a tapped buoy.
 * onCreate takes the location from the "Island" argument, fills mBuoysList from the shared
 * NoaaBuoyParser.Buoys array and binds it through a SimpleAdapter; updateList refills that same
 * list and notifies the adapter. A buoy is shown only when its location matches and its data file
 * already exists in the app's private file storage.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalnovik.hsf.parsers.NoaaBuoyParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuoyListFragment extends ListFragment {
    private static final String TAG = "BuoyListFragment";

    // All static variables
    private static final String KEY_TITLE = "title";
    private static final String KEY_ID = "buoy_id";

    // array list for list view
    List<Map<String, String>> mBuoysList = new ArrayList<Map<String, String>>();

    private String mBuoyLocation;
    private SimpleAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments no location is set and no adapter is attached.
        if (args == null)
            return;

        mBuoyLocation = args.getString("Island");

        updateBuoyList();

        mAdapter = new SimpleAdapter(getActivity(), mBuoysList,
                R.layout.listview_buoy_item, new String[]{KEY_TITLE, KEY_ID},
                new int[]{R.id.list_text_view_primary, R.id.list_text_view_secondary});
        // Adding menuItems to ListView
        setListAdapter(mAdapter);
    }

    private void updateBuoyList() {
        // List all the buoys
        Arrays.sort(NoaaBuoyParser.Buoys);

        mBuoysList.clear();

        for(NoaaBuoyParser.BuoyMetaInfo buoy : NoaaBuoyParser.Buoys){
            // Null-aware match: a buoy with a null location is listed only when no location was
            // given, and a null location given matches only such buoys.
            if (buoy.location == null ? mBuoyLocation == null : buoy.location.equals(mBuoyLocation)){
                // getFileStreamPath only resolves the name inside the app's private files
                // directory; the exists check decides whether the row is shown.
                File filePath = getActivity().getFileStreamPath(buoy.file);
                if (filePath.exists()){
                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap
                    map.put(KEY_TITLE, buoy.title);
                    map.put(KEY_ID, buoy.id);

                    // adding HashList to ArrayList
                    mBuoysList.add(map);
                }
            }
        }
    }

    /**
     * Rebuilds the rows and tells the adapter to redraw; it relies on onCreate having created
     * mAdapter.
     */
    public void updateList(){
        updateBuoyList();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText("No buoy information found.\nPlease hit the refresh button");

        try {
            getListView().setDivider(getResources().getDrawable(R.drawable.light_grey));
            getListView().setDividerHeight(0);
            getListView().setSelector(android.R.color.transparent);
            getListView().setCacheColorHint(Color.TRANSPARENT);
        }catch (Exception ex){}
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The buoy id is read back from the row's secondary text view, which the adapter fills
        // from KEY_ID.
        String buoyId = ((TextView) v.findViewById(R.id.list_text_view_secondary)).getText().toString();
        String location = null;
        for(NoaaBuoyParser.BuoyMetaInfo buoy : NoaaBuoyParser.Buoys){
            // Takes the location of the first buoy whose id matches; if none matches, location
            // stays null and is passed on as null.
            if (buoy.id.compareTo(buoyId) == 0){
                location = buoy.location;
                break;
            }
        }

        Intent intent = new Intent(getActivity().getBaseContext(), SingleBuoyActivity.class);
        intent.putExtra("location", location);
        intent.putExtra("buoy", buoyId);
        startActivity(intent);
    }
}
