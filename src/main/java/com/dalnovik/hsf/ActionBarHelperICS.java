package com.dalnovik.hsf;

import android.app.Activity;
import android.content.Context;

/**
 * The Honeycomb helper, inflating the refresh progress view in the action bar's themed context.
 */
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {
    protected ActionBarHelperICS(Activity activity) {
        super(activity);
    }

    @Override
    protected Context getActionBarThemedContext() {
        return mActivity.getActionBar().getThemedContext();
    }
}
