package com.dalnovik.hsf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class ActionBarHelperHoneycomb extends ActionBarHelper {
    private View mRefreshIndeterminateProgressView = null;
    private Menu mOptionsMenu;

    protected ActionBarHelperHoneycomb(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
        // Syncs the refresh item with the service's running flag, which may already be set when
        // the menu is created or recreated.
        setRefreshActionItemState(RefreshDatabaseService.IsRunning);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu. The progress view is inflated
     * once and reused for later refreshes. Passing false restores the item's normal look.
     */
    public void setRefreshActionItemState(boolean refreshing) {
        if (mOptionsMenu == null) {
            return;
        }

        final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (refreshing) {
                if (mRefreshIndeterminateProgressView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActionBarThemedContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    mRefreshIndeterminateProgressView = inflater.inflate(R.layout.actionbar_indeterminate_progress, null);
                }

                refreshItem.setActionView(mRefreshIndeterminateProgressView);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Subclasses can return a differently themed context here. This class uses the activity
     * itself.
     */
    protected Context getActionBarThemedContext() {
        return mActivity;
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActivity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
        mActivity.getActionBar().setDisplayUseLogoEnabled(useLogo);
    }

    @Override
    public boolean addMenuItemToActionBar(int menuItemId) {
        // Must run after onCreateOptionsMenu has stored the menu. Returns true without adding
        // anything if the id is already present. A new item gets the id and an empty title.
        MenuItem item = mOptionsMenu.findItem(menuItemId);
        if (item != null)
            return true;
        else {
            item = mOptionsMenu.add(Menu.NONE, menuItemId, Menu.NONE, "");
            return item != null;
        }
    }

    @Override
    public boolean removeMenuItemFromActionBar(int menuItemId) {
        // Returns true whether or not the item existed, so the result never signals a miss.
        MenuItem item = mOptionsMenu.findItem(menuItemId);
        if (item == null)
            return true;
        else {
            mOptionsMenu.removeItem(menuItemId);
            return true;
        }
    }
}
