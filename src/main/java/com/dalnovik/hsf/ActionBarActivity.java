package com.dalnovik.hsf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base for the app's screens. It builds the platform's ActionBarHelper and hands it the activity
 * hooks it needs.
 */
public abstract class ActionBarActivity extends FragmentActivity {
	final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	protected ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	@Override
	public MenuInflater getMenuInflater() {
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState, boolean hasRefreshMenuItem) {
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState, hasRefreshMenuItem);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * The helper gets the menu first, so it can show the refresh state on the menu's items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean show = mActionBarHelper.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu) || show;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		mActionBarHelper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
}
