/*
 * Shows the general forecast as swipeable pages: one NOAA page followed by one page per forecast
 * day, with a tab strip kept in step with the pager. onCreate builds the adapter and finds the
 * views. initDisplay then registers every tab and picks the starting page, and only after that
 * does the loader start, so its rows always find the tabs in place. Day tabs begin titled "N/A".
 * When the provider's day rows arrive, onLoadFinished passes each row's day number and label to
 * updatePageTitle, which shifts past the NOAA page and renames that tab.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.views.SwipingTipView;

import java.util.ArrayList;

public class GeneralForecastActivity extends RefreshableActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private SwipingPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private SwipeyTabs mTabs;
	
	public static final String KEY_DAY_NUMBER = "daynum";
	public static final String KEY_TAB_DATA = "data";
	
	private static final String ACTIVITY_TITLE = "General";
	
	/**
	 * These page indexes follow from initDisplay's order: the NOAA page is added first, so it sits
	 * at 0 and the first day page at 1.
	 */
	private final int NOAA_PAGE_OFFSET = 0;
	private final int DAY_START_PAGE_OFFSET = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	this.setRecreateAfterRefresh(false);
        
        setContentView(R.layout.activity_swipey);
        
        initializeActionBar();
        
        mAdapter = new SwipingPagerAdapter(this, getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mTabs = (SwipeyTabs)findViewById(R.id.swipeytabs);
     
        // initDisplay needs the adapter and both views found above, and must run before the loader
        // starts because updatePageTitle writes into the tabs it creates.
        initDisplay();
        
        // Loader id 0 is the only loader here; onCreateLoader ignores the id, and this activity
        // receives the callbacks.
        getSupportLoaderManager().initLoader(0, null, this);
        
    }
	
	@Override
	public void onResume() {
		super.onResume();
		SwipingTipView tipView = (SwipingTipView)findViewById(R.id.swipey_tips);
		tipView.Initialize();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(R.menu.tab_menu, menu);
		inflater.inflate(R.menu.share_menu, menu);
		inflater.inflate(R.menu.home_menu, menu);
		Configuration config = getResources().getConfiguration();
		// In landscape the first and last page shortcuts are pinned to the action bar. On
		// Honeycomb and later this uses the platform's show-as-action flag, and on older releases
		// the action bar helper. The null checks cover a menu that lacks those items.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				MenuItem item = menu.findItem(R.id.go_to_first_item);
				if(item != null)
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item = menu.findItem(R.id.go_to_last_item);
				if(item != null)
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			else
			{
				getActionBarHelper().addMenuItemToActionBar(R.id.go_to_first_item);
				getActionBarHelper().addMenuItemToActionBar(R.id.go_to_last_item);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i;
		switch(item.getItemId())
		{
			case R.id.go_to_first_item:
				mViewPager.setCurrentItem(0, true);
				return true;
			case R.id.go_to_last_item:
				mViewPager.setCurrentItem(mAdapter.getCount(), true);
				return true;
			case R.id.settings:
				i = new Intent(this, PreferencesActivity.class);
				startActivity(i);
				
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		
	}

	protected void initializeActionBar()
	{
		getActionBarHelper().setDisplayUseLogoEnabled(false);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		setTitle(ACTIVITY_TITLE);
	}

    private void initDisplay()
    {
    	// Order matters: tab 0 is NOAA, then one DayLiteFragment for each day from FIRST_DAY to
    	// LAST_DAY inclusive. Each gets its Integer day number, which getItem later stores under
    	// KEY_DAY_NUMBER.
    	mAdapter.addTab("NOAA Forecast", NoaaGeneralFragment.class, null);
    	for(int i = GeneralForecastTable.FIRST_DAY; i <= GeneralForecastTable.LAST_DAY; i++)
    	{
    		mAdapter.addTab("N/A", DayLiteFragment.class, i);
    	}
    	mViewPager.setAdapter(mAdapter);
        mTabs.setAdapter(mAdapter);
        // The tab strip listens for page changes so its highlight follows swipes.
        mViewPager.setOnPageChangeListener(mTabs);
        
        //Check the app preferences for the saved initial page
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String initialPage = prefs.getString(getResources().getString(R.string.pref_general_tab), getResources().getString(R.string.tab_snn));
        int initialOffset;
        // The saved value is compared with the tab_snn string, which is also the default. With
        // nothing saved the pager opens on the first day page, and any other saved value opens the
        // NOAA page.
        if(initialPage.compareTo(getResources().getString(R.string.tab_snn)) == 0)
        	initialOffset = DAY_START_PAGE_OFFSET;
        else
        	initialOffset = NOAA_PAGE_OFFSET;
	    
	    mViewPager.setCurrentItem(initialOffset);
        // A limit equal to the page count keeps every page alive off screen, so swiping back never
        // rebuilds a fragment.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
    }
    
    public void updatePageTitle(int position, String title)
    {
    	// day tabs start after the NOAA page
    	position = position + 1;
    	// A day whose shifted index falls past the last page is dropped: with 5 pages, DayNum 3
    	// becomes 4 and is shown, while DayNum 4 becomes 5 and is ignored.
    	if(position < mAdapter.getCount())
    		mTabs.setTabTitle(position, title);
    }
    
    ////////// load database stuff ///////////////
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = new String[] {
				"DayValue",
				"DayNum"
		};
		// Reads the day labels from the provider's general_d path; sorting by DayNum makes the
		// titles arrive in page order.
		Uri newUri = Uri.parse(HsfContentProvider.CONTENT_URI + "/general_d");
		CursorLoader loader = new CursorLoader(getBaseContext(), newUri, projection, null, null, "DayNum");
		return loader;
	}

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		//fill in the tab title
		if(cursor == null) return;
		if(cursor.moveToFirst())
    	{
    		do{
    			// Each row renames one tab, for example a row with DayNum 2 titles page 3 with
    			// that row's DayValue text.
    			updatePageTitle(cursor.getInt(cursor.getColumnIndex("DayNum")), cursor.getString(cursor.getColumnIndex("DayValue")));
    		} while (cursor.moveToNext());
    	}
	}

	/**
	 * Nothing to release, since the cursor is only read inside onLoadFinished and never kept.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	///////////////////////////////////////////////
    

    private class SwipingPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter
    {
    	private final Context mContext;
    	/**
    	 * These three lists are parallel and indexed by page position. addTab appends to all three
    	 * so they keep the same length, and getCount reads the title list.
    	 */
    	private final ArrayList<String> mTabClasses = new ArrayList<String>();
    	public final ArrayList<String> mTabTitles = new ArrayList<String>();
    	private final ArrayList<Object> mTabData = new ArrayList<Object>();
    	
    	public SwipingPagerAdapter(Context context, FragmentManager fm)
    	{
    		super(fm);
    		mContext = context;
    	}
    	
    	@Override
    	public Fragment getItem(int position) {
    		Bundle args = new Bundle();
    		// The tab's data picks the Bundle entry by its runtime type: a Parcelable or ArrayList
    		// goes under KEY_TAB_DATA and an Integer under KEY_DAY_NUMBER. A null or any other
    		// type yields empty arguments.
    		Object data = mTabData.get(position);
    		if(data != null)
    		{
    			if(data instanceof Parcelable)
    				args.putParcelable(KEY_TAB_DATA, (Parcelable)data);
    			else if (data instanceof ArrayList<?>)
    				args.putParcelableArrayList(KEY_TAB_DATA, (ArrayList<? extends Parcelable>)data);
    			else if (data instanceof Integer)
    				args.putInt(KEY_DAY_NUMBER, (Integer)data);
    		}
    		// The fragment is created from the stored class name, so each tab keeps only a name
    		// rather than a live fragment.
    		return Fragment.instantiate(mContext, mTabClasses.get(position), args);
    	}

    	@Override
    	public int getCount() {
    		return mTabTitles.size();
    	}
    	
    	public void addTab(String title, Class<?> page, Object parcel)
    	{
    		mTabTitles.add(title);
    		mTabClasses.add(page.getName());
    		mTabData.add(parcel);
    	}

		@Override
		public TextView getTab(final int position, SwipeyTabs root) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			TextView tab = (TextView)inflater.inflate(R.layout.swipey_tab_indicator, root, false);
			tab.setText(mTabTitles.get(position));
			// position is final, so each tab's listener jumps the pager to that tab's own page.
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			return tab;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return mTabTitles.get(position);
		}
    	
    }
    
}
