package com.dalnovik.hsf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Helper below Honeycomb, where there is no action bar: the window title keeps its plain look and
 * a refresh shows the title bar's progress spinner.
 */
public class ActionBarHelperBase extends ActionBarHelper {
    protected ActionBarHelperBase(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
    }

    /**
     * Without an action bar no item can be moved onto it, so the item stays in the menu.
     */
    @Override
    public boolean addMenuItemToActionBar(int menuItemId) {
        return false;
    }

    @Override
    public boolean removeMenuItemFromActionBar(int menuItemId) {
        return true;
    }

    @Override
    public void setRefreshActionItemState(boolean refreshing) {
        mActivity.setProgressBarIndeterminateVisibility(refreshing);
    }
}
