/*
 * Picks an action bar helper by platform API level and gives activities one set of calls for
 * action bar display, refresh state and menu items. The base methods here do nothing, return true
 * or hand back the given inflater, so a subclass overrides only what its platform needs, while the
 * five abstract methods must always be supplied.
 */
package com.dalnovik.hsf;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class ActionBarHelper {

    protected Activity mActivity;

    public static ActionBarHelper createInstance(Activity activity) {
        // Levels are checked from highest down, so level 14 and above never reach the level-11
        // branch; for example level 13 gets the Honeycomb helper and level 10 the base helper.
        if (Build.VERSION.SDK_INT >= 14) {
            return new ActionBarHelperICS(activity);
        } else if (Build.VERSION.SDK_INT >= 11) {
            return new ActionBarHelperHoneycomb(activity);
        } else {
            return new ActionBarHelperBase(activity);
        }
    }

    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        return;
    }

    public void onCreate(Bundle savedInstanceState, boolean hasRefreshMenuItem) {
        return;
    }

    public void onPostCreate(Bundle savedInstanceState) {
        return;
    }

    protected void onTitleChanged(CharSequence title, int color) {
        return;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
        return superMenuInflater;
    }

    public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    public abstract void setDisplayUseLogoEnabled(boolean useLogo);

    public abstract boolean addMenuItemToActionBar(int menuItemId);

    public abstract boolean removeMenuItemFromActionBar(int menuItemId);

    public abstract void setRefreshActionItemState(boolean refreshing);
}
