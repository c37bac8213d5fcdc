/*
 * Shows one island's locations as a list backed by the content provider. onCreate reads the island
 * from the "Island" argument, starts a CursorLoader and binds a SimpleCursorAdapter that starts
 * empty; the loader callbacks then swap the result cursors into that adapter. Clicking a row opens
 * SingleIslandLocationActivity for that island and location.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.SnnDatabase;

/**
 * Displays a list of locations for a certain island.
 */
public class LocationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  private final static String TAG = LocationListFragment.class.getSimpleName();

  private String mIsland;
  private SimpleCursorAdapter mAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Don't display anything if an invalid argument was passed in
    Bundle arguments = getArguments();
    // Without arguments no loader or adapter is created, so nothing is loaded.
    if (arguments == null)
      return;

    mIsland = arguments.getString("Island");
    // The loader manager belongs to the activity and is shared by every island tab, so the
    // island's position in the island list gives each fragment its own loader id. An island
    // missing from the list yields -1.
    int loaderId = SnnDatabase.getIslands().indexOf(mIsland);
    getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);

    // For the cursor adapter, specify which columns go into which views
    String[] fromColumns = {"Location", "SwellHeightHaw", "SwellHeightFace"};
    // The column and view arrays are matched by position: Location fills the title, and
    // SwellHeightHaw and SwellHeightFace fill the two height views.
    int[] toViews = {R.id.list_item_observation_location_title, R.id.list_row_location_haw_height,
        R.id.list_row_location_face_height};

    // Create an empty adapter that we will use to display the loaded data
    mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_location_observation_item, null, fromColumns,
        toViews, 0);

    setListAdapter(mAdapter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Remove lines above and below each list item
    try {
      getListView().setDivider(getResources().getDrawable(R.drawable.light_grey));
      getListView().setDividerHeight(0);
      getListView().setSelector(android.R.color.transparent);
      getListView().setCacheColorHint(Color.TRANSPARENT);
    } catch (Exception e) {
    }
  }

  /**
   * Function for when an item from the list is clicked.
   */
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The location name is read back from the row's title view, which the adapter filled from the
    // Location column.
    TextView text = (TextView) v.findViewById(R.id.list_item_observation_location_title);
    CharSequence locationText = text.getText();

    Intent intent = new Intent(getActivity().getBaseContext(), SingleIslandLocationActivity.class);
    intent.putExtra("island", mIsland);
    intent.putExtra("location", locationText);
    startActivity(intent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
    Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/locations_d");
    // Aliasing rowid as _id supplies the _id column that a cursor adapter requires.
    String[] columns = new String[]{"rowid _id", "Location", "SwellHeightHaw", "SwellHeightFace"};
    // Selects only the island's rows with DayNum 0; the loader below sorts them by location name.
    String where = String.format("(%s = ?) AND (%s = 0)", "Island", "DayNum");
    String[] args = new String[]{mIsland};
    Loader<Cursor> loader = new CursorLoader(getActivity(), uri, columns, where, args, "Location");

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // The loader keeps ownership of the cursor, so swapCursor is used, leaving the old cursor open
    // rather than closing it as changeCursor would.
    mAdapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    // Drops the adapter's reference before the loader closes the cursor.
    mAdapter.swapCursor(null);
  }

}
