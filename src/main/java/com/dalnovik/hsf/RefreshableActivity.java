/*
 * Base activity for screens that can trigger the database refresh. Its menu item starts
 * RefreshDatabaseService when no refresh is running and a network is available. Two broadcast
 * receivers follow the run, turning the action-bar refresh indicator on at the start broadcast and
 * off at the result broadcast. On the result it calls the refreshCompleted hook and shows the
 * message; after a success it also recreates the activity so it shows fresh data, unless a
 * subclass turned that off.
 */
package com.dalnovik.hsf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public abstract class RefreshableActivity extends ActionBarActivity {
	private static final String TAG = "RefreshableActivity";
	boolean mRecreateAfterRefresh = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Receivers are only registered while resumed, so broadcasts sent while paused are missed;
		// syncing with IsRunning here restores the right indicator state.
		updateRefreshButton();
		registerReceiver(broadcastReceiver, new IntentFilter(RefreshDatabaseService.BROADCAST_ACTION));
		registerReceiver(startReceiver, new IntentFilter(RefreshDatabaseService.START_ACTION));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		unregisterReceiver(startReceiver);
		unregisterReceiver(broadcastReceiver);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final ActionBarHelper helper = getActionBarHelper();
			helper.setRefreshActionItemState(false);
			
			String text = null;
			boolean success = false;
			
			try {
				text = intent.getStringExtra(RefreshDatabaseService.KEY_RESULT);
				success = intent.getBooleanExtra(RefreshDatabaseService.KEY_SUCCESS, false);
			} catch (Exception e) {
			}

			// Subclass hook, called before the toast and the restart. If the extras are missing,
			// success stays false and text is null.
			refreshCompleted(success, text);
			
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			if (success && mRecreateAfterRefresh)
				restartActivity();
		}
	};
	
	private BroadcastReceiver startReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final ActionBarHelper helper = getActionBarHelper();
			helper.setRefreshActionItemState(true);		    
		}
	};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent(this, HomeGridActivity.class);
            // Clears any activities above an existing home screen instead of stacking a new one on
            // top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
			
		case R.id.menu_refresh:
			// A tap while a refresh is running is consumed without effect.
			if (!RefreshDatabaseService.IsRunning) {
				if (isOnline()) {
					Intent i = new Intent(this, RefreshDatabaseService.class);
					startService(i);

					Toast.makeText(getBaseContext(), "Refreshing...", Toast.LENGTH_SHORT).show();
					getActionBarHelper().setRefreshActionItemState(true);
				} else {
					Toast.makeText(getBaseContext(), "No network connection available", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void refreshCompleted(boolean success, String text) {
		
	}
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	protected void setRecreateAfterRefresh(boolean value) {
		mRecreateAfterRefresh = value;
	}

	@SuppressLint("InlinedApi")
	private void restartActivity() {
		// recreate exists from API 11. Older devices finish and restart with the same intent, with
		// transitions zeroed so the swap is not animated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	recreate();
        } else {
			Intent intent = getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			finish();
			overridePendingTransition(0, 0);
			
			startActivity(intent);
        }
    }
	
	private void updateRefreshButton() {
		getActionBarHelper().setRefreshActionItemState(RefreshDatabaseService.IsRunning);
	}
}
