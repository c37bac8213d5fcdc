/*
 * Robolectric tests for the home grid, the settings screen, the phone and website lists, the
 * refresh schedule and the refresh menu item. Most tests first fix the app's
 * "SnnReportPreferences" flags or the static running flag of RefreshDatabaseService, so the
 * welcome or changelog dialogs and the service start happen only where a test wants them. Started
 * activities and services are read from Robolectric's queues, which each read consumes. The
 * schedule tests read alarms back in GMT-10 and compare their hours with 8:00 and 20:00.
 */
package com.dalnovik.hsf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.hsf.views.PhoneNumberView;
import com.dalnovik.hsf.views.WebsiteLinkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Home grid, settings, phone, websites, the refresh schedule and the refresh item. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Private preference file holding the "FirstBoot", "AppVersion" and "EnableAds" flags that
     * these tests set and read.
     */
    private SharedPreferences appPrefs() {
        return mApp.getSharedPreferences("SnnReportPreferences", Context.MODE_PRIVATE);
    }

    private static String started(android.app.Activity activity) {
        // Pops the next started activity, so two calls return two starts; null means nothing was
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeGridOpensEachTileScreen() {
        // Not first boot and version 34 skip both the welcome and the changelog dialog, which the
        // test later checks.
        appPrefs().edit().putBoolean("FirstBoot", false).putInt("AppVersion", 34).commit();
        HomeGridActivity home = Robolectric.buildActivity(HomeGridActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_grid_view);
        // Screens in tile order, with matching title strings below.
        Class<?>[] screens = { GeneralForecastActivity.class, QuickForecastActivity.class, LocationObservationsActivity.class,
                TidesActivity.class, BuoySelectionActivity.class, PhoneActivity.class, WebsitesActivity.class };
        int[] titles = { R.string.home_btn_general_forecast_string, R.string.home_btn_quick_forecast_string,
                R.string.home_btn_island_observations_string, R.string.home_btn_tides_string, R.string.home_btn_buoys_string,
                R.string.home_btn_phone_forecast_string, R.string.home_btn_webpage_string };
        assertEquals(7, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // A null convert view makes the adapter build a fresh tile for each position.
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(home.getString(titles[i]), ((TextView) tile.findViewById(R.id.home_btn_title)).getText().toString());
            // Each click must start exactly its tile's screen before the next tile is tried.
            grid.performItemClick(tile, i, i);
            assertEquals(screens[i].getName(), started(home));
        }
        shadowOf(home).clickMenuItem(R.id.settings);
        assertEquals(PreferencesActivity.class.getName(), started(home));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Returns true, unlike ActionBarHelperBase, which always returns false, and the
        // go-to-first item is then found in the menu.
        assertTrue(home.getActionBarHelper().addMenuItemToActionBar(R.id.go_to_first_item));
        assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.go_to_first_item));
    }

    /** Holds a finger on the middle of a grid tile for that long, then lifts it. */
    private static void press(GridView grid, View tile, long holdMillis) {
        // Centre of the tile in the grid's coordinates, since getLeft and getTop are relative to
        // the grid.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for the hold time lets the long-press callback run when the hold exceeds the
        // long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // The up event keeps the same down time, so the grid sees one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A second of idling lets the posted click, if any, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void homeTileLongPressOnlyShowsItsHint() {
        appPrefs().edit().putBoolean("FirstBoot", false).putInt("AppVersion", 34).commit();
        HomeGridActivity home = Robolectric.buildActivity(HomeGridActivity.class).setup().get();
        // Idling first lets the grid lay out its children, so child 3, the tides tile, exists.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(R.id.home_grid_view);
        View tides = grid.getChildAt(3);
        // A hold a second past the long-press timeout shows the tile's subtitle as a toast and
        // starts nothing; a 50 ms press then opens the screen.
        press(grid, tides, ViewConfiguration.getLongPressTimeout() + 1000);
        assertEquals(home.getString(R.string.home_btn_tides_subtitle_string), ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
        press(grid, tides, 50);
        assertEquals(TidesActivity.class.getName(), started(home));
    }

    @Test
    public void firstOpenStartsRefreshAndWelcomes() {
        // The running flag is static, so it is reset here; otherwise a value left by another test
        // could carry over.
        RefreshDatabaseService.IsRunning = false;
        shadowOf(mApp).clearStartedServices();
        // Auto refresh starts off, so the true values checked below were written by the first
        // open.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(mApp.getString(R.string.pref_auto_refresh), false).commit();
        HomeGridActivity home = Robolectric.buildActivity(HomeGridActivity.class).setup().get();
        assertEquals(RefreshDatabaseService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        // The first open clears "FirstBoot", stores version 34, turns on auto and periodic refresh
        // and shows one dialog, titled with the app name.
        assertFalse(appPrefs().getBoolean("FirstBoot", true));
        assertEquals(34, appPrefs().getInt("AppVersion", 0));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        assertTrue(prefs.getBoolean(mApp.getString(R.string.pref_auto_refresh), false));
        assertTrue(prefs.getBoolean(mApp.getString(R.string.pref_periodic_refresh), false));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Hawaii Surf Forecast", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void upgradeShowsTheChangelogOnce() {
        // A stored version of 33, below 34, makes the home grid show the changelog and store 34.
        appPrefs().edit().putBoolean("FirstBoot", false).putInt("AppVersion", 33).commit();
        ActivityController<HomeGridActivity> controller = Robolectric.buildActivity(HomeGridActivity.class).setup();
        assertEquals("Changelog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(34, appPrefs().getInt("AppVersion", 0));
        // After a pause and resume there is still one dialog, so the changelog shows once per
        // upgrade.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void preferencesScreen() {
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The about entry shows the version name as its summary.
        assertEquals("1.7d", prefs.findPreference(prefs.getString(R.string.pref_about_version)).getSummary().toString());

        click(prefs.findPreference(prefs.getString(R.string.pref_about_notes)));
        assertEquals("Changelog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        click(prefs.findPreference(prefs.getString(R.string.pref_contact)));
        // The contact entry starts a chooser whose inner intent is an email send with a fixed
        // recipient and subject.
        Intent mail = shadowOf(prefs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "feedback@surfapp.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hawaii Surf Forecast Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Preference credits = prefs.findPreference(prefs.getString(R.string.pref_credits));
        // Each credits click flips "EnableAds" and toasts the new state: first to false, then back
        // to true.
        click(credits);
        assertFalse(appPrefs().getBoolean("EnableAds", true));
        assertEquals("Ads disabled", ShadowToast.getTextOfLatestToast());
        click(credits);
        assertTrue(appPrefs().getBoolean("EnableAds", false));
        assertEquals("Ads enabled", ShadowToast.getTextOfLatestToast());

        ListPreference height = (ListPreference) prefs.findPreference(prefs.getString(R.string.pref_height));
        assertEquals("[Hawaiian, Face]", Arrays.toString(height.getEntryValues()));
        ListPreference island = (ListPreference) prefs.findPreference(prefs.getString(R.string.pref_island));
        assertEquals("[Oahu, Maui, Kauai, Big Island]", Arrays.toString(island.getEntryValues()));
        ListPreference tab = (ListPreference) prefs.findPreference(prefs.getString(R.string.pref_general_tab));
        // The general tab's first value is the tab_snn string.
        assertEquals(prefs.getString(R.string.tab_snn), tab.getEntryValues()[0].toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        SharedPreferences shared = prefs.getPreferenceScreen().getSharedPreferences();
        String periodic = prefs.getString(R.string.pref_periodic_refresh);
        // Writing the periodic flag through the screen's own preferences triggers its listener:
        // false leaves no alarm, true schedules exactly one.
        shared.edit().putBoolean(periodic, false).commit();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        shared.edit().putBoolean(periodic, true).commit();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    private static void click(Preference preference) {
        // Calls the listener directly rather than through a view; it throws if the preference has
        // no listener set.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void phoneRowsDialCopyAndShare() {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        LinearLayout rows = phone.findViewById(R.id.phone_fragment_layout);
        // Five number rows, the first for SNN General and the last for Big Island.
        assertEquals(5, rows.getChildCount());
        PhoneNumberView first = (PhoneNumberView) rows.getChildAt(0);
        assertEquals("596-SURF", first.getPhoneNumberDisplay());
        assertEquals("SNN General", first.getPhoneNotes());
        assertEquals("Big Island", ((PhoneNumberView) rows.getChildAt(4)).getPhoneNotes());

        first.findViewById(R.id.phone_layout).performClick();
        // A tap dials with ACTION_VIEW on a tel uri made of digits, not the lettered display form.
        Intent dial = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:18085967873", dial.getDataString());

        first.findViewById(R.id.phone_layout).performLongClick();
        // A long press opens a three-item list: item 0 copies the display form to the clipboard,
        // and item 2 shares a sentence with the digits.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(3, items.getCount());
        shadowOf(items).performItemClick(0);
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("596-SURF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        first.findViewById(R.id.phone_layout).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);
        Intent share = shadowOf(phone).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Surf forecast phone number for SNN General is 18085967873", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void websiteRowsOpenTheirLinks() {
        WebsitesActivity websites = Robolectric.buildActivity(WebsitesActivity.class).setup().get();
        // The rows are the children of the layout that the screen set as its content view.
        LinearLayout rows = (LinearLayout) ((android.view.ViewGroup) websites.findViewById(android.R.id.content)).getChildAt(0);
        List<String> links = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((WebsiteLinkView) rows.getChildAt(i)).performClick();
            Intent open = shadowOf(websites).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            links.add(open.getDataString());
        }
        assertEquals(Arrays.asList("https://www.surfnewsnetwork.com/", "https://www.weather.gov/hfo/SRF", "http://www.ndbc.noaa.gov/"), links);
        assertEquals(websites.getString(R.string.app_name), websites.getTitle().toString());
    }

    @Test
    public void appStartSchedulesALiveRefreshAlarm() {
        // The running flag and the service queue are reset, so the start counted below comes only
        // from this onCreate call.
        RefreshDatabaseService.IsRunning = false;
        shadowOf(mApp).clearStartedServices();
        // Calling the application's onCreate again starts the refresh service once and schedules
        // one repeating RTC alarm.
        mApp.onCreate();
        assertEquals(RefreshDatabaseService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(mApp).getNextStartedService());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm repeats every 4 hours (4 × 3,600,000 ms) and its pending intent is live and
        // aimed at RefreshDatabaseService.
        assertEquals(4 * 3600000L, alarm.getIntervalMs());
        assertFalse(shadowOf(alarm.operation).isCanceled());
        assertEquals(RefreshDatabaseService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT-10:00"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Read in GMT-10, the first run falls exactly on 8:00 or 20:00, no earlier than a minute
        // ago and at most 12 hours ahead.
        assertTrue(at.get(Calendar.HOUR_OF_DAY) == 8 || at.get(Calendar.HOUR_OF_DAY) == 20);
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 12 * 3600000L);
    }

    /** Next run for a current time in GMT-10, as "day hour". */
    private String nextRun(int day, int hour, int minute) {
        // The given day and time in GMT-10, always at 30 seconds past the minute.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT-10:00"));
        now.set(2026, Calendar.DECEMBER, day, hour, minute, 30);
        new RefreshAlarm(mApp).Set(now);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT-10:00"));
        // The newest alarm is last in the list, so alarms left by earlier calls are ignored.
        at.setTimeInMillis(alarms.get(alarms.size() - 1).getTriggerAtMs());
        // No zero padding: 8:00 exactly reads as "8:0:0".
        return at.get(Calendar.DAY_OF_MONTH) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + ":" + at.get(Calendar.SECOND);
    }

    @Test
    public void refreshAlarmPicksTheNextEightOClock() {
        // 7:59 gives 8:00 the same day, and 8:00:30 is already past 8, so it gives 20:00; the
        // seconds mean no case here lands exactly on the hour.
        assertEquals("17 8:0:0", nextRun(17, 7, 59));
        assertEquals("17 20:0:0", nextRun(17, 8, 0));
        assertEquals("17 20:0:0", nextRun(17, 19, 59));
        // 20:00:30 moves to 8:00 the next day, and 23:10 on day 31 rolls over to 8:00 on day 1.
        assertEquals("18 8:0:0", nextRun(17, 20, 0));
        assertEquals("1 8:0:0", nextRun(31, 23, 10));
    }

    @Test
    public void refreshItemStartsRefreshAndFollowsTheResult() {
        RefreshDatabaseService.IsRunning = false;
        // The screen needs location and buoy extras to open.
        Intent intent = new Intent(mApp, SingleBuoyActivity.class).putExtra("location", "Oahu").putExtra("buoy", "51201");
        ActivityController<SingleBuoyActivity> controller = Robolectric.buildActivity(SingleBuoyActivity.class, intent).setup();
        SingleBuoyActivity buoys = controller.get();
        MenuItem refresh = shadowOf(buoys).getOptionsMenu().findItem(R.id.menu_refresh);

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(mApp).clearStartedServices();
        shadowOf(buoys).clickMenuItem(R.id.menu_refresh);
        // Offline, the refresh item only toasts and starts no service.
        assertEquals("No network connection available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(buoys).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(buoys).clickMenuItem(R.id.menu_refresh);
        assertEquals("Refreshing...", ShadowToast.getTextOfLatestToast());
        // Online, it toasts, starts the service and puts an action view on the refresh item.
        assertEquals(RefreshDatabaseService.class.getName(), shadowOf(buoys).getNextStartedService().getComponent().getClassName());
        assertNotNull(refresh.getActionView());

        // A success broadcast from the service clears the action view and toasts the result text.
        mApp.sendBroadcast(new Intent(RefreshDatabaseService.BROADCAST_ACTION)
                .putExtra(RefreshDatabaseService.KEY_SUCCESS, true).putExtra(RefreshDatabaseService.KEY_RESULT, "Finished Refresh!"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(refresh.getActionView());
        assertEquals("Finished Refresh!", ShadowToast.getTextOfLatestToast());
        // After the success broadcast the controller no longer holds the same activity instance.
        assertNotSame(buoys, controller.get());
    }
}
