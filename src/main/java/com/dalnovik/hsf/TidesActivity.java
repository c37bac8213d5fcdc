/*
 * Builds the tides screen titled Tides, with one TideListFragment tab per island in
 * SnnDatabase.getIslands() order.
 */
package com.dalnovik.hsf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnovik.hsf.database.SnnDatabase;

public class TidesActivity extends IslandTabActivityBase {
    private final String ACTIVITY_TITLE = "Tides";

    @Override
    protected void initializePageInfo(){
        for (String island : SnnDatabase.getIslands()){
            addTab(island, TideListFragment.class);
        }
    }

    @Override
    protected void loadDefaultTab(){
        // Opens the tab named by the island preference, or Oahu when none is saved; a stored name
        // missing from the island list selects no tab here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String defaultTabName = prefs.getString(getResources().getString(R.string.pref_island),
                "Oahu");
        int islandIndex = SnnDatabase.getIslands().indexOf(defaultTabName);
        if (islandIndex != -1){
            selectTab(islandIndex);
        }
    }

    @Override
    protected void initializeActionBar(){
        super.initializeActionBar();
        setTitle(ACTIVITY_TITLE);
    }
}
