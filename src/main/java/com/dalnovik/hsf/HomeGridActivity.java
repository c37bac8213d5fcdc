/*
 * Shows the home screen as a grid of seven buttons, each built from a HomeButtonInfo and drawn by
 * HomeButtonAdapter. A tap starts the button's Intent, or shows a not-supported toast when it is
 * null, and a long press toasts the subtitle. onResume keeps first-run and upgrade state in the
 * "SnnReportPreferences" file. On the first launch it starts the refresh service, turns on both
 * refresh preferences and shows a welcome dialog. When the installed version code rises above the
 * stored one, it shows the changelog.
 */
package com.dalnovik.hsf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalnovik.hsf.popups.ChangelogDialog;
import com.dalnovik.hsf.popups.WelcomeDialog;

public class HomeGridActivity extends RefreshableActivity {

	private ProgressDialog mLoadingDialog;

	private HomeButtonAdapter mAdapter;

	public void onCreate(Bundle state) {
		super.onCreate(state, false);
		this.setRecreateAfterRefresh(false);
		setContentView(R.layout.fragment_grid_view);

		initializeActionBar();

		// Array order is grid order. The click and long-click listeners below index this same
		// array by position, which is why it is final.
		final HomeButtonInfo[] buttons = {
				new HomeButtonInfo(R.string.home_btn_general_forecast_string,
						R.string.home_btn_general_forecast_subtitle_string,
						R.drawable.button_bg_sq_general_forecast, new Intent(
								this, GeneralForecastActivity.class)),
				new HomeButtonInfo(R.string.home_btn_quick_forecast_string,
						R.string.home_btn_quick_forecast_subtitle_string,
						R.drawable.button_bg_sq_quick_forecast, new Intent(
								this, QuickForecastActivity.class)),
				new HomeButtonInfo(
						R.string.home_btn_island_observations_string,
						R.string.home_btn_island_observations_subtitle_string,
						R.drawable.button_bg_sq_locations, new Intent(this,
								LocationObservationsActivity.class)),
				new HomeButtonInfo(R.string.home_btn_tides_string,
						R.string.home_btn_tides_subtitle_string,
						R.drawable.button_bg_sq_tides, new Intent(this,
								TidesActivity.class)),
				new HomeButtonInfo(R.string.home_btn_buoys_string,
						R.string.home_btn_buoys_subtitle_string,
						R.drawable.button_bg_sq_buoys, new Intent(this,
								BuoySelectionActivity.class)),
				new HomeButtonInfo(R.string.home_btn_phone_forecast_string,
						R.string.home_btn_phone_forecast_subtitle_string,
						R.drawable.button_bg_sq_phone, new Intent(this,
								PhoneActivity.class)),
				new HomeButtonInfo(R.string.home_btn_webpage_string,
						R.string.home_btn_webpage_subtitle_string,
						R.drawable.button_bg_sq_launch_website, new Intent(
								this, WebsitesActivity.class)), };
		GridView view = (GridView) findViewById(R.id.home_grid_view);
		mAdapter = new HomeButtonAdapter(this, buttons);
		view.setAdapter(mAdapter);
		view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				String subtitle = parent.getResources()
						.getString(buttons[position].subtitleId);
				Toast toast = Toast.makeText(HomeGridActivity.this, subtitle,
						Toast.LENGTH_SHORT);
				toast.show();
				// The long press is reported as handled, like setButton's long-press listener, so
				// lifting the finger opens nothing.
				return true;
			}

		});
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = buttons[position].intent;
				if (intent != null) {
					startActivity(intent);
				} else {
					Toast.makeText(
							view.getContext(),
							"Sorry, this feature is currently not supported on this device",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDialog
				.setMessage("Loading new data from web, may take a few minutes... Press back to cancel");
		mLoadingDialog.setCancelable(true);
	}

	public void onResume() {
		super.onResume();

		int currentVersion;
		// If the package lookup fails, the version falls back to 1.
		try {
			currentVersion = this.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			currentVersion = 1;
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences appPrefs = getSharedPreferences("SnnReportPreferences",
				Context.MODE_PRIVATE);

		// FirstBoot defaults to true, so a missing flag counts as a first launch.
		if (appPrefs.getBoolean("FirstBoot", true)) {
			// start the download service if it is not already running
			if (!RefreshDatabaseService.IsRunning) {
				// using the static flag to prevent possible simultaneous entry
				// to onResume
				RefreshDatabaseService.IsRunning = true;
				startService(new Intent(this, RefreshDatabaseService.class));
			}
			SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
			appPrefsEditor.putBoolean("FirstBoot", false);
			// Storing the current version on first launch makes the check below see equal values,
			// so a new install shows the welcome dialog but no changelog.
			appPrefsEditor.putInt("AppVersion", currentVersion);
			appPrefsEditor.commit();

			SharedPreferences.Editor prefsEditor = prefs.edit();
			// Both refresh preferences are switched on once, at first launch; later changes by the
			// user are not overwritten, since FirstBoot is now false.
			prefsEditor.putBoolean(
					getResources().getString(R.string.pref_auto_refresh), true);
			prefsEditor.putBoolean(
					getResources().getString(R.string.pref_periodic_refresh),
					true);
			prefsEditor.commit();
			new WelcomeDialog(this).show();
		}
		// The stored version defaults to the current one, so a missing value never shows the
		// changelog. For example, stored 3 with installed 4 shows it once and stores 4, and the
		// next resume compares 4 with 4 and skips it.
		int oldVersion = appPrefs.getInt("AppVersion", currentVersion);
		if (currentVersion > oldVersion) {
			new ChangelogDialog(this).show();
			SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
			appPrefsEditor.putInt("AppVersion", currentVersion);
			appPrefsEditor.commit();
		}
	}

	/**
	 * Wires a view found by id the same way the grid's listeners work: a click starts the intent
	 * or shows the not-supported toast, and a long press toasts the hint and consumes the press.
	 * An id with no view is ignored.
	 */
	public void setButton(int identifier, final Intent intent,
			final String buttonHint) {
		View view = findViewById(identifier);
		if (view == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (intent == null) {
					Toast.makeText(
							v.getContext(),
							"Sorry, this feature is currently not supported on this device",
							Toast.LENGTH_LONG).show();
				} else {
					startActivity(intent);
				}
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast toast = Toast.makeText(getApplicationContext(),
						buttonHint, Toast.LENGTH_SHORT);
				toast.show();
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.settings:
			i = new Intent(this, PreferencesActivity.class);
			startActivity(i);
			return true;
		// Home is consumed without action, matching setDisplayHomeAsUpEnabled(false) in
		// initializeActionBar.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void initializeActionBar() {
		getActionBarHelper().setDisplayUseLogoEnabled(false);
		getActionBarHelper().setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Builds a notification whose tap reopens this activity and posts it under id 1, so a later
	 * post with that id replaces it rather than adding another.
	 */
	private void createAndSendNotification() {

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = "Hello";
		CharSequence contentTitle = "My notification";
		CharSequence contentText = "Hello World!";

		long when = System.currentTimeMillis();
		int icon = R.drawable.ic_launcher;

		Context context = this.getApplicationContext();

		// When the user clicks on your Notification in the Android menu when
		// your app is running, this is the activity that will open:
		Intent notificationIntent = new Intent(context, HomeGridActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this.getApplicationContext());
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setContentTitle(contentTitle);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setSmallIcon(icon);
		notificationBuilder.setTicker(tickerText);
		notificationBuilder.setWhen(when);
		Notification notification = notificationBuilder.getNotification();

		notification.flags = notification.flags
				+ Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(1, notification);
	}

}
