package com.dalnovik.hsf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Custom MainApplication class to hook into the application's lifetime.
 */
public class MainApplication extends Application {

  public static final String PREF_APP_VERSION = "AppVersion";
  public static final String PREF_ENABLE_ADS = "EnableAds";
  public static final String PREF_FIRST_BOOT = "FirstBoot";
  public static final String PREF_SWIPE_HELP = "SwipeHelp";
  public static final String SNN_PREFS_NAME = "SnnReportPreferences";
  public static final Boolean ENABLE_ADS = false;
  public static final boolean DEBUG_MODE = false;

  private List<Advertisement> adInformation;

  public List<Advertisement> getAdInformation() {
    return adInformation;
  }

  public void setAdInformation(List<Advertisement> adInformation) {
    this.adInformation = adInformation;
  }

  private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

  /**
   * Enum used to identify the tracker that needs to be used for tracking.
   */
  public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
  }

  @Override
  public void onCreate() {
    super.onCreate();

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    boolean refreshEnabled = prefs.getBoolean(getResources().getString(R.string.pref_periodic_refresh), true);
    // Create the alarm for refreshing the app data in the background
    if (refreshEnabled) {
      RefreshAlarm alarm = new RefreshAlarm(getApplicationContext());
      try {
        // Any earlier alarm is cancelled before a new one is set. A failure to cancel still lets
        // Set() run.
        alarm.Cancel();
      } catch (Exception e) {
        // Not much else can be done here
      }
      // Cancel() also cancelled this instance's PendingIntent, so a fresh alarm sets the schedule.
      alarm = new RefreshAlarm(getApplicationContext());
      alarm.Set();
    }

    boolean autorefresh = prefs.getBoolean(getResources().getString(R.string.pref_auto_refresh), true);
    // The flag is set before the service starts, so another check of IsRunning does not launch a
    // second refresh.
    if (autorefresh && RefreshDatabaseService.IsRunning == false) {
      // Refresh the database on startup if auto refresh is enabled and no refresh is already running.
      RefreshDatabaseService.IsRunning = true;

      // Starts the service that will refresh the database
      Intent serviceIntent = new Intent(this, RefreshDatabaseService.class);
      startService(serviceIntent);
    }

  }

}
