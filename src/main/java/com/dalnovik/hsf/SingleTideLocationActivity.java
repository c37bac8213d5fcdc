/*
 * Shows one island's tides as swipeable tabs, one per tide location, opening on the location named
 * in the launching intent. initDisplay queries tide rows for the island over the next five dates
 * and groups their row ids by location name. It then adds one SingleTideDayFragment tab per
 * location in sorted name order, giving each tab its id list. The same adapter drives both the
 * ViewPager and the SwipeyTabs strip, and the strip follows page changes as the pager's listener.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralTidesTable;
import com.dalnovik.hsf.views.SwipingTipView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class SingleTideLocationActivity extends RefreshableActivity {
	private ViewPager mViewPager;
	private SwipingPagerAdapter mAdapter;
	private SwipeyTabs mTabs;
	private String mIsland;
	private String mLocation;
	private final String TAG = "SingleTideLocationActivity";

	public static final String KEY_TIDE_LOCATION_ID = "location_id";
	public static String KEY_TIDE_LOCATION = "TideLocation";
	public static String KEY_TIDE_ISLAND = "TideIsland";
	public static String KEY_DAY = "TideDayParcel";
	public static final String KEY_TAB_ID = "id";

	/**
	 * Keeps parallel lists per tab; mTabData holds the GeneralTides row ids that the tab's
	 * fragment will load.
	 */
	private class SwipingPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter {
		private final Context mContext;
		private final ArrayList<String> mTabClasses = new ArrayList<String>();
		private final ArrayList<String> mTabTitles = new ArrayList<String>();
		private final ArrayList<ArrayList<Integer>> mTabData = new ArrayList<ArrayList<Integer>>();

		public SwipingPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			// The position stored here is what the fragment adds one to for its loader id.
			args.putInt(SingleTideLocationActivity.KEY_TAB_ID, position);
			args.putIntegerArrayList(SingleTideLocationActivity.KEY_TIDE_LOCATION_ID, mTabData.get(position));

			return Fragment.instantiate(mContext, mTabClasses.get(position),
					args);
		}

		@Override
		public int getCount() {
			return mTabTitles.size();
		}

		public int addTab(String identifier, Class<?> clss, ArrayList<Integer> ids) {
			final int pos = mTabTitles.size();
			mTabTitles.add(identifier);
			mTabClasses.add(clss.getName());
			mTabData.add(ids);

			return pos;
		}

		@Override
		public TextView getTab(final int position, SwipeyTabs root) {
			// Inflated against root so layout params apply, but not attached; the returned view is
			// handed back to the caller.
			TextView tv = (TextView)LayoutInflater.from(mContext).inflate(R.layout.swipey_tab_indicator, root, false);
			tv.setText(mTabTitles.get(position));
			// Tapping a tab moves the pager to that tab's page; position is final so the listener
			// can capture it.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			return tv;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//don't want to call recreate when we refresh
		setRecreateAfterRefresh(false);
		
		setContentView(R.layout.activity_swipey);

		// Both extras are read as CharSequence and converted with toString, so the intent must
		// supply both.
		mIsland = getIntent().getCharSequenceExtra(SingleTideLocationActivity.KEY_TIDE_ISLAND).toString();
		mLocation = getIntent().getCharSequenceExtra(SingleTideLocationActivity.KEY_TIDE_LOCATION).toString();

		initializeActionBar();

		mAdapter = new SwipingPagerAdapter(this, getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs);

		// If initDisplay throws, the exception is dropped and onCreate still completes with
		// whatever was set up before the failure.
		try {
			initDisplay();
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume(){
		super.onResume();
		((SwipingTipView)findViewById(R.id.swipey_tips)).Initialize();
	}

	protected void initializeActionBar() {
		getActionBarHelper().setDisplayUseLogoEnabled(false);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		setTitle(String.format("%s tides", mIsland));
	}

	private void initDisplay() {
		HashMap<String, ArrayList<Integer>> locationData = new HashMap<String, ArrayList<Integer>>();

		int startPos = 0;

		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/tides");

		String[] projection = { "TideLocation", "_id"};
		// The island is the first bound argument, and the five dates follow in order, matching the
		// placeholders built below.
		ArrayList<String> where = new ArrayList<String>();

		where.add(mIsland);

		Calendar cal = Calendar.getInstance();

		DateFormat format = GeneralTidesTable.getDateFormatter();

		String whereString = "Island=? AND DayValue IN (";

		final int totalDates = 5;
		// get correct dates for the next 5 days.
		for(int dateCounter = 0; dateCounter < totalDates; ++dateCounter){
			// The date is formatted before the calendar advances, so the first date is today; run
			// on day D, this yields D through D+4 in the table's date format.
			String whereDate = format.format(cal.getTime());
			cal.add(Calendar.DATE, 1);
			where.add(whereDate);

			// After the loop, the clause is "Island=? AND DayValue IN (?,?,?,?,?)", bound to six
			// arguments in total.
			if(dateCounter == 0){
				whereString = whereString.concat("?");
			}
			else{
				whereString = whereString.concat(",?");
			}
		}

		whereString = whereString.concat(")");

		String[] whereArgs = where.toArray(new String[where.size()]);

		Cursor locationCursor = getContentResolver().query(uri, projection, whereString, whereArgs,
				"TideLocation" );

		// get the cursor

		if (locationCursor != null) {
			// check if cursor can move to first
			if (locationCursor.moveToFirst()) {
				// loop through all cursor results
				do {
					int currId = locationCursor.getInt(locationCursor.getColumnIndex("_id"));

					String currName = locationCursor.getString(locationCursor.getColumnIndex("TideLocation"));

					// Groups row ids by location name. For example, rows (A,3), (A,8), (B,5) give
					// {A:[3,8], B:[5]}.
					if(!locationData.containsKey(currName)){
						ArrayList<Integer> newLocations = new ArrayList<Integer>();
						locationData.put(currName, newLocations);

					}

					locationData.get(currName).add(currId);
				} while (locationCursor.moveToNext());
			}
			locationCursor.close();
		}

		// HashMap order is unspecified, so the names are sorted to fix the tab order. Titles are
		// uppercased with the English locale, while the start-page match uses the stored name and
		// ignores case.
		ArrayList<String> locationKeys = new ArrayList<String>(locationData.keySet());
		Collections.sort(locationKeys);

		for(String str : locationKeys){
			int pos  = mAdapter.addTab(str.toUpperCase(Locale.ENGLISH), SingleTideDayFragment.class, locationData.get(str));

			if(str.compareToIgnoreCase(mLocation) == 0){
				startPos = pos;
			}
		}

		mViewPager.setAdapter(mAdapter);
		mTabs.setAdapter(mAdapter);
		// Page changes are passed to the tab strip so it stays in step with swipes.
		mViewPager.setOnPageChangeListener(mTabs);

		mViewPager.setCurrentItem(startPos, false);
		// An offscreen limit equal to the tab count keeps every page alive, so views added by a
		// finished load are not discarded when the user swipes away.
		mViewPager.setOffscreenPageLimit(mAdapter.getCount());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the strip title at the given position.
	 */
	public void updatePageTitle(int position, String title){
		mTabs.setTabTitle(position, title);
	}
}
