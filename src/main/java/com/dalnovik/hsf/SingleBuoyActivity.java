/*
 * Shows every buoy at one location as a swipeable pager, opened at the buoy the caller asked for.
 * The launching intent must carry the location and buoy id extras. onCreate reads them and sets up
 * the action bar; initDisplay then filters the static buoy list by location, sorts it, adds one
 * page per buoy to the adapter and selects the requested page. Each page is a BuoyFragment that
 * the adapter creates from the page position and buoy id.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dalnovik.hsf.parsers.NoaaBuoyParser;
import com.dalnovik.hsf.parsers.NoaaBuoyParser.BuoyMetaInfo;
import com.dalnovik.hsf.views.SwipingTipView;

import java.util.ArrayList;
import java.util.Collections;

public class SingleBuoyActivity extends RefreshableActivity {
	private BuoyPagerAdapter mAdapter;
	private ViewPager mViewPager;

	private String mBuoyLocation;
	private String mBuoyId;
	
	public static final String KEY_PAGE_ID = "id";
	public static final String KEY_BUOY_ID = "buoy";
	public static final String KEY_BUOY_LOCATION = "location";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_single_buoy);

		// getExtras and both strings are assumed non-null; mBuoyId is dereferenced in initDisplay.
		Bundle extras = getIntent().getExtras();
		mBuoyLocation = extras.getString(KEY_BUOY_LOCATION);
		mBuoyId = extras.getString(KEY_BUOY_ID);
		
		initializeActionBar();
		mAdapter = new BuoyPagerAdapter(this, getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.buoy_viewpager);
		initDisplay();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SwipingTipView tip = (SwipingTipView)findViewById(R.id.buoy_swiping_tip_view);
		tip.Initialize();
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

		Configuration configuration = getResources().getConfiguration();
		// In landscape the first/last navigation items are pinned to the action bar, natively from
		// API 11 and through the helper on older versions.
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				MenuItem goToFirst = menu.findItem(R.id.go_to_first_item);
				if(goToFirst != null) {
					goToFirst.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}

				MenuItem goToLast = menu.findItem(R.id.go_to_last_item);
				if(goToLast != null) {
					goToLast.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			} else {
				getActionBarHelper().addMenuItemToActionBar(R.id.go_to_first_item);
				getActionBarHelper().addMenuItemToActionBar(R.id.go_to_last_item);
			}
		}
		// The superclass call adds the refresh item from the base activity's menu.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.go_to_first_item:
			mViewPager.setCurrentItem(0, true);
			break;

		case R.id.go_to_last_item:
			mViewPager.setCurrentItem(mAdapter.getCount(), true);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	protected void initializeActionBar() {
		final ActionBarHelper helper = getActionBarHelper();
		helper.setDisplayUseLogoEnabled(false);
		helper.setDisplayHomeAsUpEnabled(true);
		
		setTitle(String.format("%s Buoys", mBuoyLocation));
	}
	
	private void initDisplay() {		
		ArrayList<BuoyMetaInfo> buoys = new ArrayList<BuoyMetaInfo>();
		for (BuoyMetaInfo info : NoaaBuoyParser.Buoys) {
			// The location match ignores case. The order afterwards comes from BuoyMetaInfo's
			// natural ordering.
			if (info.location.compareToIgnoreCase(mBuoyLocation) == 0)
				buoys.add(info);
		}
		Collections.sort(buoys);
		
		int buoyPos = 0; 
		int pos = 0;
		for (BuoyMetaInfo info : buoys) {
			mAdapter.addPage(info.title, BuoyFragment.class, info.id);
			
			// Example: sorted buoys with ids X, Y, Z and mBuoyId Y give buoyPos 1; with no match
			// the pager opens at page 0.
			if (mBuoyId.compareTo(info.id) == 0)
				buoyPos = pos;
			pos++;
		}
		
		// All pages are added before the adapter is attached, so the pager reads the full count at
		// once without needing a data-change notification.
		mViewPager.setAdapter(mAdapter);
		// setPageMargin takes pixels, not density-independent units.
		mViewPager.setPageMargin(20);
		
		mViewPager.setCurrentItem(buoyPos, false);
	}
	
    /**
     * Pager adapter holding one fragment page per buoy, each created with
     * its page position and buoy id as arguments.
     */
    private class BuoyPagerAdapter extends FragmentPagerAdapter {
        /**
         * mTabClasses, mTabTitles and mTabId are parallel lists indexed by page position. addPage
         * is their only writer and keeps them the same length.
         */
        private final Context mContext;
		private final ArrayList<String> mTabClasses = new ArrayList<String>();
        private final ArrayList<String> mTabTitles = new ArrayList<String>();
        private final ArrayList<String> mTabId = new ArrayList<String>();
    	
        public BuoyPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }
    	
        @Override
        public Fragment getItem(int position) {
        	// FragmentPagerAdapter calls this only when no fragment for the position exists yet in
        	// the fragment manager. The position and buoy id go in as arguments so a recreated
        	// fragment gets them back.
        	Bundle args = new Bundle();
        	args.putInt(KEY_PAGE_ID, position);
        	args.putString(KEY_BUOY_ID, mTabId.get(position));
        	
        	return Fragment.instantiate(mContext, mTabClasses.get(position), args);
        }
    	
        @Override
        public int getCount() {
            return mTabTitles.size();
        }
    	
        public int addPage(String pageTitle, Class<?> fragment, String id) {
        	mTabTitles.add(pageTitle);
        	mTabClasses.add(fragment.getName());
        	mTabId.add(id);
        	
        	// The returned index equals the new page's position in the pager.
        	return mTabTitles.size() - 1;
        }
    	
        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position);
        }
    }
}
