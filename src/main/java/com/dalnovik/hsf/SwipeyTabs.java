/*
 * Draws one tab view per page from a SwipeyTabsAdapter in a horizontal strip and listens to a
 * ViewPager. Each page selection marks that tab and centres it with a smooth scroll. setAdapter
 * rebuilds the strip and re-marks the last selected position, so the adapter may be set before or
 * after the first page change.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tabs, one per pager page, from a SwipeyTabsAdapter. It follows the pager as
 * its page change listener: the current page's tab is marked and scrolled into view.
 */
public class SwipeyTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int SELECTED_COLOR = 0xFFFFFFFF;
	private static final int UNSELECTED_COLOR = 0x00000000;

	private final LinearLayout mStrip;
	/**
	 * Last selected position; it survives setAdapter so a rebuilt strip keeps its mark.
	 */
	private int mCurrent = 0;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mStrip = new LinearLayout(context);
		mStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(SwipeyTabsAdapter adapter) {
		// Old tabs are cleared first, so calling setAdapter again does not duplicate them.
		mStrip.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mStrip.addView(adapter.getTab(i, this));
		}
		selectTab(mCurrent);
	}

	public void setTabTitle(int position, String title) {
		// A position past the last tab gives null here, and non-text tabs are skipped, so the call
		// does nothing in either case.
		View tab = mStrip.getChildAt(position);
		if (tab instanceof TextView) {
			((TextView) tab).setText(title);
		}
	}

	private void selectTab(int position) {
		mCurrent = position;
		for (int i = 0; i < mStrip.getChildCount(); i++) {
			View tab = mStrip.getChildAt(i);
			tab.setSelected(i == position);
			tab.setBackgroundColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
		}
		// Null when no tab exists at this position, for example before any adapter is set.
		final View current = mStrip.getChildAt(position);
		if (current != null) {
			// Posted so the scroll runs after layout, when the tab's left edge and width are
			// measured.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: with the tab at left 300, width 100 and this view 400 wide,
					// the scroll goes to 300 - (400 - 100) / 2 = 150.
					smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	/**
	 * Only the final selection moves the mark, so scroll progress is ignored.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
