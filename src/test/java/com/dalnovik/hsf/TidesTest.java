/*
 * Stores tide days through GeneralTidesTable, then checks the screens that read them back.
 * TidesActivity's location list shows a row per location and opens SingleTideLocationActivity,
 * whose pager shows one TideDayInfoView per stored day and can share a day as text. The helpers
 * build the data relative to today, so the stored days stay current whenever the test runs. The
 * ordering tests pin the rules the screens rely on: TideComparator orders by clock time and
 * TideDayParcel's natural order is by location, then day. The last group checks that the content
 * provider notifies observers of the tables it changes.
 */
package com.dalnovik.hsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralTidesTable;
import com.dalnovik.hsf.database.LocationsForecastTable;
import com.dalnovik.hsf.views.TideDayInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Tide storage, the tides screens, the ordering rules they rest on and the provider's change notices. */
@RunWith(RobolectricTestRunner.class)
public class TidesTest {

    /**
     * Each stored day is counted from today in the default time zone, e.g. day(0) is today and
     * day(4) is four days later, formatted the way the tides table stores DayValue.
     */
    static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return GeneralTidesTable.getDateFormatter().format(cal.getTime());
    }

    /**
     * Sunrise and sunset are fixed, so the share text and getSunrise/getSunset can be asserted
     * exactly.
     */
    static TideDayParcel tideDay(String location, int offset, TideParcel... tides) {
        TideDayParcel parcel = new TideDayParcel();
        parcel.location = location;
        parcel.day = day(offset);
        parcel.sunrise = "7:01 AM";
        parcel.sunset = "5:52 PM";
        parcel.tides.addAll(Arrays.asList(tides));
        return parcel;
    }

    /** Five days of Honolulu Harbor and Haleiwa tides, stored as the tide parser stores them. */
    static void storeTides() {
        ArrayList<TideDayParcel> days = new ArrayList<TideDayParcel>();
        for (int d = 0; d < 5; d++) {
            // Tides are given out of time order (08:10 PM, 01:05 AM, then the morning high; for d
            // = 0 that is "07:30 AM"), so the screens must sort them to show 01:05, 07:30, 08:10.
            days.add(tideDay("Honolulu Harbor", d, new TideParcel(true, "08:10 PM", "1.9 ft"),
                    new TideParcel(false, "01:05 AM", "0.1 ft"), new TideParcel(true, "0" + (d + 7) + ":30 AM", "1.5 ft")));
            days.add(tideDay("Haleiwa", d, new TideParcel(false, "03:00 PM", "0.4 ft"), new TideParcel(true, "09:00 AM", "1.2 ft")));
        }
        // All ten parcels (five days, two locations) go through the same call the tide parser
        // uses, so duplicate handling is that of the real store path.
        GeneralTidesTable.insertOrUpdateTides(RuntimeEnvironment.getApplication().getContentResolver(), days);
    }

    static List<TideDayInfoView> openTideLocation(String location) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleTideLocationActivity.class);
        intent.putExtra(SingleTideLocationActivity.KEY_TIDE_ISLAND, (CharSequence) "Oahu");
        intent.putExtra(SingleTideLocationActivity.KEY_TIDE_LOCATION, (CharSequence) location);
        SingleTideLocationActivity activity = Robolectric.buildActivity(SingleTideLocationActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewpager);
        final List<TideDayInfoView> views = new ArrayList<TideDayInfoView>();
        // The condition is polled while the looper idles, so the list is rebuilt from scratch on
        // each attempt and never keeps views from a page that was still loading.
        StandInServer.idleUntil(() -> {
            views.clear();
            // A pager with no child yet has no page to read, and the poll simply fails until one
            // is attached.
            View page = pager.getChildAt(0) == null ? null : StandInServer.page(activity, R.id.viewpager, pager.getCurrentItem()).getView();
            ViewGroup layout = page == null ? null : page.findViewById(R.id.tides_fragment_layout);
            for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof TideDayInfoView) {
                    views.add((TideDayInfoView) layout.getChildAt(i));
                }
            }
            // Five views means every day from storeTides has been loaded into the current page.
            return views.size() == 5;
        });
        return views;
    }

    @Test
    public void storingTheSameDaysTwiceKeepsOneRowAndEachTideOnce() throws Exception {
        storeTides();
        storeTides();
        for (int d = 0; d < 5; d++) {
            assertEquals(1, RefreshDatabaseServiceTest.count("tides", "TideLocation=? AND DayValue=?", "Honolulu Harbor", day(d)));
        }
        List<TideDayInfoView> days = openTideLocation("Honolulu Harbor");
        assertEquals(3, days.get(0).getTides().size());
        assertEquals(3, RefreshDatabaseServiceTest.count("specific_tides", "TideLocation=? AND DayValue=?", "Honolulu Harbor", day(0)));
    }

    @Test
    public void tideListOpensTheLocationsDays() throws Exception {
        storeTides();
        TidesActivity tides = Robolectric.buildActivity(TidesActivity.class).setup().get();
        // The list of locations is the first tab by default.
        assertEquals(0, tides.getSelectedTab());
        ListFragment list = (ListFragment) ((PreActionBarTabPagerAdapter) tides.mViewPager.getAdapter()).getItem(0);
        // Two rows, one per stored location; Honolulu Harbor is row 1, after Haleiwa.
        StandInServer.idleUntil(() -> list.getListAdapter().getCount() == 2);
        ListView listView = list.getListView();
        View row = list.getListAdapter().getView(1, null, listView);
        assertEquals("Honolulu Harbor", ((TextView) row.findViewById(R.id.list_item_tide_location_title)).getText().toString());
        // Row slots follow sorted time: slot 1 is the 01:05 AM low ("L"), slot 2 is 07:30 AM and
        // slot 3's height is the 08:10 PM tide's 1.9 ft. Slot 4 is hidden because the day has only
        // three tides.
        assertEquals("L", ((TextView) row.findViewById(R.id.list_item_tide_height_label_1)).getText().toString());
        assertEquals("01:05 AM", ((TextView) row.findViewById(R.id.list_item_tide_time_1)).getText().toString());
        assertEquals("07:30 AM", ((TextView) row.findViewById(R.id.list_item_tide_time_2)).getText().toString());
        assertEquals("1.9 ft", ((TextView) row.findViewById(R.id.list_item_tide_height_3)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.list_item_tide_time_4).getVisibility());

        listView.performItemClick(row, 1, 1);
        Intent open = shadowOf(tides).getNextStartedActivity();
        assertEquals(SingleTideLocationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Honolulu Harbor", open.getCharSequenceExtra(SingleTideLocationActivity.KEY_TIDE_LOCATION).toString());

        List<TideDayInfoView> days = openTideLocation("Honolulu Harbor");
        TideDayInfoView first = days.get(0);
        assertEquals("Honolulu Harbor", first.getLocation());
        // getDay() holds the date followed by more text after a space, so only its first part is
        // compared; day(4) matching the first ten characters means the stored date is ten
        // characters long.
        assertTrue(first.getDay(), first.getDay().startsWith(day(0) + " "));
        assertEquals(day(4), days.get(4).getDay().substring(0, 10));
        assertEquals(Arrays.asList("01:05 AM", "07:30 AM", "08:10 PM"),
                Arrays.asList(first.getTides().get(0).time, first.getTides().get(1).time, first.getTides().get(2).time));
        assertEquals("7:01 AM", first.getSunrise());
        assertEquals("5:52 PM", first.getSunset());

        // A long click on a day starts a chooser through the application context; the share intent
        // itself is the chooser's EXTRA_INTENT.
        first.performLongClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Honolulu Harbor tides for " + first.getDay()
                + " include 0.1 ft low tide at 01:05 AM, "));

        // The day view's context is the location screen, whose share menu item sends the full
        // text: each tide in time order as height, high/low and time, then sunrise and sunset.
        SingleTideLocationActivity screen = (SingleTideLocationActivity) first.getContext();
        shadowOf(screen).clickMenuItem(R.id.share);
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Honolulu Harbor tides for " + first.getDay() + " include 0.1 ft low tide at 01:05 AM, 1.5 ft high tide at 07:30 AM,"
                + " 1.9 ft high tide at 08:10 PM. Sunrise is at 7:01 AM and sunset is at 5:52 PM", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tideListRowsFollowAnUpdatedList() {
        // The adapter starts empty; UpdateTides must replace its contents so that getCount and
        // getView follow the new list.
        TideItemAdapter adapter = new TideItemAdapter(RuntimeEnvironment.getApplication(), R.layout.listview_tide_item,
                new ArrayList<TideDayParcel>());
        adapter.UpdateTides(Arrays.asList(tideDay("Haleiwa", 0), tideDay("Kahului", 0)));
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals("Kahului", ((TextView) row.findViewById(R.id.list_item_tide_location_title)).getText().toString());
    }

    @Test
    public void providerStoresInsertedTidesAndTellsWatchersOfEachChange() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final List<String> changed = new ArrayList<String>();
        // The observer watches the provider's root URI with descendants, so it hears every table's
        // notices and records each changed URI's last segment.
        resolver.registerContentObserver(HsfContentProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri.getLastPathSegment());
            }
        });
        // No Island is given, yet the row is then found with Island "Oahu", so the provider fills
        // that column.
        ContentValues tide = new ContentValues();
        tide.put("TideLocation", "Haleiwa");
        tide.put("DayValue", day(0));
        resolver.insert(Uri.parse(HsfContentProvider.CONTENT_URI + "/tides"), tide);
        assertEquals(1, RefreshDatabaseServiceTest.count("tides", "TideLocation=? AND Island=?", "Haleiwa", "Oahu"));

        changed.clear();
        // A delete from tides must notify exactly once, for "tides" only.
        resolver.delete(Uri.parse(HsfContentProvider.CONTENT_URI + "/tides"), "TideLocation=?", new String[] { "Haleiwa" });
        assertEquals(Arrays.asList("tides"), changed);

        // The same forecast is stored twice, so both the first store and the repeat of identical
        // values must notify "locations_d".
        for (int i = 0; i < 2; i++) {
            changed.clear();
            LocationsForecastTable.upsertLocationForecast(resolver, "Oahu", "Waikiki", 0, "'12/17'", "S", "Haw: 2-3", "Face: 3-5", "Holding", "Clean");
            assertTrue(changed.toString(), changed.contains("locations_d"));
        }
    }

    @Test
    public void tideLocationScreenStartsOnTheTappedLocation() throws Exception {
        storeTides();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleTideLocationActivity.class);
        intent.putExtra(SingleTideLocationActivity.KEY_TIDE_ISLAND, (CharSequence) "Oahu");
        intent.putExtra(SingleTideLocationActivity.KEY_TIDE_LOCATION, (CharSequence) "Honolulu Harbor");
        SingleTideLocationActivity activity = Robolectric.buildActivity(SingleTideLocationActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewpager);
        // Two stored locations give two pages, and the pager opens on item 1, the tapped Honolulu
        // Harbor, rather than on page 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The tab views are the children of the first child of the swipeytabs view; their titles
        // are the location names in upper case.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.swipeytabs)).getChildAt(0);
        assertEquals("HALEIWA", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("HONOLULU HARBOR", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(1).isSelected());
        // Tapping a tab moves the pager and the selection to it.
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void tidesSortByTimeOfDay() {
        // Edge cases for the time order: 12:30 AM is in the first hour of the day, 12:00 PM is
        // noon and falls between 09:05 AM and 01:15 PM, and the "--" placeholder sorts after every
        // real time.
        List<TideParcel> tides = new ArrayList<TideParcel>(Arrays.asList(new TideParcel(true, "--", "- ft"),
                new TideParcel(true, "01:15 PM", "1"), new TideParcel(true, "12:00 PM", "1"), new TideParcel(true, "11:40 PM", "1"),
                new TideParcel(true, "12:30 AM", "1"), new TideParcel(true, "09:05 AM", "1")));
        Collections.sort(tides, new TideComparator());
        List<String> times = new ArrayList<String>();
        for (TideParcel t : tides) {
            times.add(t.time);
        }
        assertEquals(Arrays.asList("12:30 AM", "09:05 AM", "12:00 PM", "01:15 PM", "11:40 PM", "--"), times);
    }

    @Test
    public void tideDaysSortByLocationThenDay() {
        // Haleiwa's day 2 must precede its day 10, and the two Kahului spellings differ in case as
        // well as day, so the expected order holds whether or not the location compare ignores
        // case.
        List<TideDayParcel> days = new ArrayList<TideDayParcel>(Arrays.asList(tideDay("kahului", 1), tideDay("Haleiwa", 10),
                tideDay("Kahului", 0), tideDay("Haleiwa", 2)));
        Collections.sort(days);
        assertEquals(Arrays.asList("Haleiwa " + day(2), "Haleiwa " + day(10), "Kahului " + day(0), "kahului " + day(1)),
                Arrays.asList(days.get(0).location + " " + days.get(0).day, days.get(1).location + " " + days.get(1).day,
                        days.get(2).location + " " + days.get(2).day, days.get(3).location + " " + days.get(3).day));
    }
}
