/*
 * Shows the websites layout under the app name, with the home item acting as up back to the home
 * grid.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Lists the web sources of the forecasts; each row opens its link.
 */
public class WebsitesActivity extends ActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_websites);
		// On ActionBarHelperBase both calls do nothing, so there the screen looks the same as
		// without them.
		getActionBarHelper().setDisplayUseLogoEnabled(false);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.app_name));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, HomeGridActivity.class);
			// CLEAR_TOP returns to an existing home grid in the task and finishes the screens
			// above it, so no second copy is stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
