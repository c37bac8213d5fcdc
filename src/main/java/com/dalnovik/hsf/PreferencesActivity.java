/*
 * Builds the settings screen from an XML resource and wires click handlers onto individual
 * preferences: the version row shows the installed package version, the notes row opens a
 * changelog dialog, the contact row launches an e-mail chooser, and the credits row flips a stored
 * ads flag. Between onCreate and onDestroy the activity also listens to its shared preferences, so
 * turning periodic refresh on or off schedules or cancels RefreshAlarm.
 */
package com.dalnovik.hsf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.dalnovik.hsf.popups.ChangelogDialog;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String TAG = "PreferenceActivity";
	
	// Called only on creation
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		setTitle("Preferences");
		
		// Stays null if the package lookup fails, in which case the version row gets a null
		// summary.
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Add version number to preferences
		Preference aboutVersion = findPreference(getResources().getString(R.string.pref_about_version));
    	aboutVersion.setSummary(versionName);
		
    	// Captured for the anonymous listener below, where this would refer to the listener
    	// instead of the activity.
    	PreferencesActivity thisActivity = this;
		Preference notes = findPreference(getResources().getString(R.string.pref_about_notes));
		notes.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ChangelogDialog changelog = new ChangelogDialog(thisActivity);
				changelog.show();
				return true;
			}
		});

		Preference contact = findPreference(getResources().getString(R.string.pref_contact));
		contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@surfapp.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("%s Feedback", getString(R.string.app_name)));
				emailIntent.setType("text/plain");
				startActivity(Intent.createChooser(emailIntent, "Send e-mail via..."));
				return true;
			}
		});
		
		Preference credits = findPreference(getResources().getString(R.string.pref_credits));
		credits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A missing EnableAds key reads as true, so the first click stores false and each
				// later click flips the stored value.
				SharedPreferences settings = getSharedPreferences("SnnReportPreferences", Context.MODE_PRIVATE);
				if (settings.getBoolean("EnableAds", true)) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("EnableAds", false);
					// commit writes synchronously, so the value is stored before the toast reports
					// the new state.
					editor.commit();
					Toast.makeText(getBaseContext(), "Ads disabled", Toast.LENGTH_SHORT).show();
				}
				else {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("EnableAds", true);
					editor.commit();
					Toast.makeText(getBaseContext(), "Ads enabled", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		// A transparent cache hint keeps the list background from being painted over while
		// scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    	{
    		// Older platforms need an explicit theme for the preference list
    		setTheme(R.style.PreferenceTheme);
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered in onCreate; a finished screen gets no more changes
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Keys are compared ignoring case; any other changed key is ignored.
		if (key.compareToIgnoreCase(getResources().getString(R.string.pref_periodic_refresh)) == 0)
		{
			// Reads the new value with false as the default. A fresh RefreshAlarm asks for the
			// same PendingIntent each time, so Cancel here clears a schedule that an earlier Set
			// created.
			boolean enablePeriodicRefresh = sharedPreferences.getBoolean(getResources().getString(R.string.pref_periodic_refresh), false);
		
			RefreshAlarm refreshAlarm = new RefreshAlarm(getApplicationContext());
			
			if (enablePeriodicRefresh)
				refreshAlarm.Set();
			else
				refreshAlarm.Cancel();
		}
	}
}
