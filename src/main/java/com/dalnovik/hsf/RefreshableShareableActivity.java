/*
 * Adds a share item to a refreshable screen, sending the subclass's text through the system
 * chooser.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A refreshable screen with a share item, which shares the text of generateShareableString().
 */
public abstract class RefreshableShareableActivity extends RefreshableActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is inflated before the parent call, so it is already in the menu when the
		// parent classes handle it.
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share) {
			// A plain-text send, wrapped in a chooser so the user picks the receiving app each
			// time.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, generateShareableString());
			startActivity(Intent.createChooser(intent, getText(R.string.title_share)));
			return true;
		}
		// Any other item, including refresh, goes to the parent classes.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called each time share is picked, so the text reflects whatever the screen holds at that
	 * moment.
	 */
	protected abstract String generateShareableString();
}
