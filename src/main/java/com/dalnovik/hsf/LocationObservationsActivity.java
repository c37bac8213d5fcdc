/*
 * Tabbed screen titled "Locations", with one LocationListFragment per island in the order the
 * island list returns them.
 */
package com.dalnovik.hsf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnovik.hsf.database.SnnDatabase;

import java.util.List;

/**
 * Main activity for location observations.
 */
public class LocationObservationsActivity extends IslandTabActivityBase {

  private static final String ACTIVITY_TITLE = "Locations";

  @Override
  protected void initializePageInfo() {
    // Each tab tag is the island name, which the base class passes to the fragment as its "Island"
    // argument.
    List<String> islands = SnnDatabase.getIslands();
    for (String island : islands)
      addTab(island, LocationListFragment.class);
  }

  @Override
  protected void loadDefaultTab() {
    // Try to load the shared preference island, otherwise default to Oahu
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // An island name that is not in the list gives -1, and then no tab is selected here.
    String islandName = prefs.getString(getResources().getString(R.string.pref_island), "Oahu");
    int islandIndex = SnnDatabase.getIslands().indexOf(islandName);
    if (islandIndex != -1)
      selectTab(islandIndex);
  }

  @Override
  protected void initializeActionBar() {
    super.initializeActionBar();
    setTitle(ACTIVITY_TITLE);
  }
}
