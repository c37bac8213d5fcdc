/*
 * Shows one buoy list tab per island, preceded by a "General" tab, and reopens the tab of the
 * island last saved in preferences.
 */
package com.dalnovik.hsf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnovik.hsf.database.SnnDatabase;

import java.util.ArrayList;

public class BuoySelectionActivity extends IslandTabActivityBase {

    private final String ACTIVITY_TITLE = "Buoys";

    @Override
    protected void initializeActionBar() {
        super.initializeActionBar();

        // Set title
        setTitle(ACTIVITY_TITLE);
    }

    @Override
    protected void initializePageInfo() {
        // Tab order is "General" at index 0, then the islands in the order getIslands returns
        // them.
        ArrayList<String> islands = SnnDatabase.getIslands();
        // add in general
        islands.add(0, "General");

        for (String island : islands) {
            addTab(island, BuoyListFragment.class);
        }
    }

    @Override
    protected void loadDefaultTab() {
        SharedPreferences saved_island_data = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String lastRequestedIsland = saved_island_data.getString(getResources().getString(R.string.pref_island), "General");

        ArrayList<String> islands = SnnDatabase.getIslands();
        // add in general at the top
        islands.add(0, "General");
        // The list is built the same way as in initializePageInfo so this index matches the tab
        // index; an unknown island gives -1 and no tab is selected here.
        int index = islands.indexOf(lastRequestedIsland);
        if (index != -1)
            selectTab(index);
    }
}
