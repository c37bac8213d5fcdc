/*
 * Base screen that pairs a scrolling row of tabs with a ViewPager, so that each tab owns one
 * fragment page and the two stay in step. Subclasses register pages through addTab inside
 * initializePageInfo. onCreate then builds one fragment and one tab per entry in the same order,
 * so a tab's index always matches its page's index. Tapping a tab moves the pager through
 * onTabChanged, and swiping moves the tab and scrolls the strip through onPageSelected. The
 * selected index is saved under "index" and restored on recreation; otherwise the subclass's
 * loadDefaultTab picks the tab, and a successful refresh asks the pager adapter to update its
 * pages.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnovik.hsf.views.SwipingTipView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public abstract class IslandTabActivityBase extends RefreshableActivity
    implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

  protected HorizontalScrollView mHorizontalScrollView = null;
  protected TabHost mTabHost;
  protected ViewPager mViewPager;
  /**
   * Pages registered by addTab, in tab order. initializeViewPager reads this list once during
   * onCreate, so entries added after that never appear.
   */
  private List<TabInfo> mTabInfoList = new ArrayList<TabInfo>();

  private final String TAG = IslandTabActivityBase.class.getSimpleName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_islands);
    setRecreateAfterRefresh(false);

    initializeActionBar();

    mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_tab_scroll_view);

    // Initialize the ViewPager
    mViewPager = (ViewPager) findViewById(R.id.pager_island_observations);

    // Setup tabs
    mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    // setup() must run before any tab is added, because this TabHost comes from the layout rather
    // than from a TabActivity.
    mTabHost.setup();
    mTabHost.setOnTabChangedListener(this);

    // Order matters: the subclass must fill mTabInfoList before initializeViewPager turns it into
    // tabs and fragments, and both must exist before a tab can be selected.
    initializePageInfo();
    initializeViewPager();

    // A saved index brings back the last tab after recreation; only a fresh start falls back to
    // the subclass default.
    if (savedInstanceState != null)
      selectTab(savedInstanceState.getInt("index"));
    else
      loadDefaultTab();
  }

  @Override
  public void onResume() {
    super.onResume();

    // First time startup help
    SwipingTipView swipingView = (SwipingTipView) findViewById(R.id.swipingview);
    swipingView.Initialize();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * Save pager state.
   *
   * @param outState is the saved instance state.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("index", getSelectedTab());
  }

  /**
   * Moves both the tab host and the pager to index, animating the pager, and does nothing until
   * onCreate has found the tab host.
   */
  protected void selectTab(int index) {
    if (mTabHost != null) {
      mTabHost.setCurrentTab(index);
      mViewPager.setCurrentItem(index, true);
    }
  }

  protected int getSelectedTab() {
    // -1 means there is no tab host yet.
    return mTabHost != null ? mTabHost.getCurrentTab() : -1;
  }

  protected void initializeActionBar() {
    getActionBarHelper().setDisplayUseLogoEnabled(false);
    getActionBarHelper().setDisplayHomeAsUpEnabled(true);
  }

  protected void initializeViewPager() {
    List<Fragment> fragments = new Vector<Fragment>();

    for (TabInfo tabInfo : mTabInfoList) {
      // A copy of the tab's own arguments, if any, gets the tab tag as its "Island" argument, so
      // tags must be the island names.
      Bundle args = tabInfo.args != null ? new Bundle(tabInfo.args) : new Bundle();
      args.putString("Island", tabInfo.tag);

      fragments.add(Fragment.instantiate(this, tabInfo.clss.getName(), args));

      // Each tab shows only its label view, and its content is an empty placeholder because the
      // ViewPager draws the real page.
      TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabInfo.tag).setIndicator(generateTabSpecView(tabInfo.tag));
      tabSpec.setContent(new EmptyTabFactory(this));
      mTabHost.addTab(tabSpec);
    }

    PreActionBarTabPagerAdapter adapter = new PreActionBarTabPagerAdapter(getSupportFragmentManager(), fragments);
    mViewPager.setAdapter(adapter);
    mViewPager.setOnPageChangeListener(this);

    // A limit equal to the page count keeps every fragment alive while off screen, so swiping back
    // never rebuilds a page.
    mViewPager.setOffscreenPageLimit(mTabInfoList.size());
  }

  /**
   * Overriding this to allow us to determine when refresh is complete.
   */
  @Override
  protected void refreshCompleted(boolean success, String message) {
    // A failed refresh, or one that finishes before the pager exists, leaves the pages as they
    // are.
    if (!success || mViewPager == null)
      return;

    PreActionBarTabPagerAdapter adapter = (PreActionBarTabPagerAdapter) mViewPager.getAdapter();
    adapter.updateContent();
  }

  /**
   * Abstract function to invoke the derived class to add pages.
   */
  protected abstract void initializePageInfo();

  protected void loadDefaultTab() {}

  protected void addTab(String tag, Class<?> clss) {
    addTab(tag, clss, null);
  }

  protected void addTab(String tag, Class<?> clss, Bundle args) {
    mTabInfoList.add(new TabInfo(tag, clss, args));
  }

  protected View generateTabSpecView(String label) {
    // The tab widget is passed only to give the inflated label its layout parameters; attachToRoot
    // is false because addTab attaches the view itself.
    ViewGroup root = (ViewGroup) findViewById(android.R.id.tabs);
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    TextView text = (TextView) layoutInflater.inflate(R.layout.tab_island, root, false);
    // Uppercasing with a fixed English locale gives the same labels on every device, e.g. "Oahu"
    // becomes "OAHU".
    text.setText(label.toUpperCase(Locale.ENGLISH));
    return text;
  }

  /**
   * Overriding onOptionsItemSelected to open the app to the main grid if the user presses the home button.
   *
   * @param item is the menu item selected.
   * @return true if the menu item is handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        Intent upIntent = new Intent(this, HomeGridActivity.class);
        // CLEAR_TOP reuses a home screen already in the task and removes the activities above it,
        // instead of stacking a new copy.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position) {
    View currentTab = mTabHost.getTabWidget().getChildAt(position);
    // getChildAt returns null for a position with no tab, and then nothing moves.
    if (currentTab != null) {
      int screenWidth = mHorizontalScrollView.getWidth();
      // Scrolls the strip so the selected tab sits in the centre: with a 480 px strip and a 120 px
      // tab whose left edge is at 600, (480 - 120) / 2 = 180, so the strip scrolls to 600 - 180 =
      // 420 and the tab lands at 180..300 on screen.
      int centerTab = (screenWidth - currentTab.getWidth()) / 2;
      centerTab = currentTab.getLeft() - centerTab;
      mHorizontalScrollView.smoothScrollTo(centerTab, 0);
      mTabHost.setCurrentTab(position);
      selectTab(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {}

  @Override
  public void onTabChanged(String tabId) {
    // Runs when the user taps a tab; the pager follows to the same index, since tabs and pages
    // were added in the same order.
    int pos = this.mTabHost.getCurrentTab();
    this.mViewPager.setCurrentItem(pos);
  }

  /**
   * Holds what addTab was given until initializeViewPager turns it into a fragment and a tab.
   */
  private class TabInfo {
    private String tag;
    private Class<?> clss;
    private Bundle args;
    private Fragment fragment;

    TabInfo(String tag, Class<?> clss, Bundle args) {
      this.tag = tag;
      this.clss = clss;
      this.args = args;
    }
  }

  /**
   * TabHost needs content for every tab, so each tab gets an empty zero-size view while the
   * ViewPager shows the actual page.
   */
  class EmptyTabFactory implements TabHost.TabContentFactory {
    private final Context mContext;

    public EmptyTabFactory(Context context) {
      mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
      View view = new View(mContext);
      view.setMinimumWidth(0);
      view.setMinimumHeight(0);
      return view;
    }
  }

}
