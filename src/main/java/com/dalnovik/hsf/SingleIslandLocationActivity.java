/*
 * Shows every surf location of one island as swipeable pages, opening on the location the
 * launching intent names. onCreate reads the island and location extras and sets the title from
 * the island. initDisplay then queries the content provider for that island's locations, adds one
 * SingleLocationFragment page per row, and only then attaches the adapter to the pager. The
 * options menu adds jump-to-first and jump-to-last items, which are promoted to the action bar in
 * landscape.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.views.SwipingTipView;

import java.util.ArrayList;

public class SingleIslandLocationActivity extends RefreshableActivity {
	private ViewPager mViewPager;
	private LocationPagerAdapter mAdapter;
	private String mLocation;
	private String mIsland;

	public static final String KEY_ISLAND = "island";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_PAGE_ID = "id";

	/**
	 * Holds three parallel lists indexed by page position; addPage appends to all three together,
	 * so one index always refers to the same page in each list.
	 */
	private class LocationPagerAdapter extends FragmentPagerAdapter {
		private final Context mContext;
		private final ArrayList<String> mTabClasses = new ArrayList<String>();
		private final ArrayList<String> mTabTitles = new ArrayList<String>();
		private final ArrayList<String> mTabLocationName = new ArrayList<String>();

		public LocationPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is built from its position: the page id becomes the fragment's loader id,
			// and the location name picks which forecast rows it loads.
			Bundle args = new Bundle();
			args.putInt(KEY_PAGE_ID, position);
			args.putString(KEY_LOCATION, mTabLocationName.get(position));
			return Fragment.instantiate(mContext, mTabClasses.get(position),
					args);
		}

		@Override
		public int getCount() {
			// The count comes from the titles list, which matches the other two lists because
			// addPage fills all three together.
			return mTabTitles.size();
		}

		/**
		 * Returns the index the new page received, which initDisplay uses to remember the starting
		 * page.
		 */
		public int addPage(String identifier, Class<?> clss, String location) {
			final int pos = mTabTitles.size();
			mTabTitles.add(identifier);
			mTabClasses.add(clss.getName());
			mTabLocationName.add(location);
			return pos;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabTitles.get(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);

		// The intent must carry both extras: KEY_ISLAND filters the query and forms the title, and
		// KEY_LOCATION picks the first page shown.
		mIsland = getIntent().getExtras().getString(KEY_ISLAND);
		mLocation = getIntent().getExtras().getString(KEY_LOCATION);

		// Must run after mIsland is set, because the title is built from it.
		initializeActionBar();

		mAdapter = new LocationPagerAdapter(this, getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.location_viewpager);

		// Needs both mAdapter and mViewPager assigned first, since it fills the one and attaches
		// it to the other.
		initDisplay();
	}

	@Override
	public void onResume() {
		super.onResume();
		((SwipingTipView)findViewById(R.id.location_swiping_tip_view)).Initialize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tab_menu, menu);
		inflater.inflate(R.menu.share_menu, menu);

		// if the device is in landscape mode and we're on honeycomb, we can
		// incorporate the next two menu items into the action bar
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				MenuItem goToFirst = menu.findItem(R.id.go_to_first_item);
				if(goToFirst != null)
					goToFirst.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				MenuItem goToLast = menu.findItem(R.id.go_to_last_item);
				if(goToLast != null)
					goToLast.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			else {
				// Below API 11, the helper places the same two items in its own action bar instead
				// of using native action flags.
				getActionBarHelper().addMenuItemToActionBar(R.id.go_to_first_item);
				getActionBarHelper().addMenuItemToActionBar(R.id.go_to_last_item);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.go_to_first_item:
			mViewPager.setCurrentItem(0, true);
			return true;
		case R.id.go_to_last_item:
			mViewPager.setCurrentItem(mAdapter.getCount(), true);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	

	/**
	 * The title is the island name followed by " Spots", for example "Kauai Spots".
	 */
	protected void initializeActionBar() {
		getActionBarHelper().setDisplayUseLogoEnabled(false);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		setTitle(mIsland + " Spots");
	}

	private void initDisplay() {
		int startPos = 0;

		// Asks for the Location column of the island's rows, sorted by Location, so pages appear
		// in that order.
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/locations_d");

		String[] projection = { "Location" };
		String[] selectionArgs = new String[]{mIsland};

		Cursor locationCursor = getContentResolver().query(uri, projection, "Island=?", selectionArgs,
				"Location");

		// get the cursor
		if (locationCursor != null) {
			// check if cursor can move to first
			if (locationCursor.moveToFirst()) {
				// loop through all cursor results
				do {
					// get location from database and create a tab with the
					// location
					String currName = locationCursor.getString(locationCursor.getColumnIndex("Location"));
					int pos = mAdapter.addPage(currName, SingleLocationFragment.class, currName);

					// A case-insensitive match picks the start page. For example, if mLocation is
					// "pipeline" and the third row is "Pipeline", startPos becomes 2. If nothing
					// matches, the pager opens on page 0; if names repeat, the last match wins.
					if(currName.compareToIgnoreCase(mLocation) == 0){
						startPos = pos;
					}
				} while (locationCursor.moveToNext());
			}
			locationCursor.close();
		}

		// The adapter is attached only after every page is added, so the pager sees the final
		// count; the false in setCurrentItem jumps without animation.
		mViewPager.setAdapter(mAdapter);
		mViewPager.setPageMargin(20);
		mViewPager.setCurrentItem(startPos, false);
	}
}
