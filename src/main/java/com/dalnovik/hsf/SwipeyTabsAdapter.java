/*
 * Supplies a tab count and one TextView per tab index for a SwipeyTabs root.
 */
package com.dalnovik.hsf;

import android.widget.TextView;

public interface SwipeyTabsAdapter
{
	int getCount();
	TextView getTab(final int index, SwipeyTabs root);
}
