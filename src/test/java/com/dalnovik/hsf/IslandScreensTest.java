/*
 * Drives the island observations, single-island forecast, buoy selection and single-buoy screens
 * under Robolectric. The data is written straight into the app's content provider and private
 * files. storeSpot seeds five forecast days per spot, and storeBuoy writes a two-item RSS feed
 * built with RefreshDatabaseServiceTest's helpers. Each test then reads list rows, pager pages,
 * started intents and share text. Loaders finish off the main thread, so checks first wait with
 * StandInServer.idleUntil. One test holds AsyncTask work in a list and runs it after the screen is
 * destroyed, and the last calls NoaaBuoyParser directly.
 */
package com.dalnovik.hsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.hsf.database.LocationsForecastTable;
import com.dalnovik.hsf.parsers.NoaaBuoyParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Island observations and buoys screens on stored data, and the buoy feed reading. */
@RunWith(RobolectricTestRunner.class)
public class IslandScreensTest {
    /**
     * The Robolectric application whose content resolver and private file area every helper writes
     * to and every screen reads from.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if root has no such view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Stores days 0 to 4 for one spot, with heights counting up from the day number: day 0 gives
     * "Haw: 2-4" and "Face: 4-8", and day 4 gives "Haw: 6-8".
     */
    private void storeSpot(String island, String spot) {
        for (int d = 0; d < 5; d++) {
            LocationsForecastTable.upsertLocationForecast(mApp.getContentResolver(), island, spot, d, "'12/" + (17 + d) + "'",
                    "NNW", "Haw: " + (d + 2) + "-" + (d + 4), "Face: " + (d + 4) + "-" + (d + 8), "Rising", spot + " is clean");
        }
    }

    /**
     * Mode 0 replaces any earlier file of that name. The first item is an older reading. The last
     * item carries the station link, and Significant Wave Height appears twice in its description,
     * first 6.9 ft and then 7.2 ft, so the checks show which value wins.
     */
    private void storeBuoy(String file, String id) throws Exception {
        try (FileOutputStream out = mApp.openFileOutput(file, 0)) {
            out.write(RefreshDatabaseServiceTest.feed(id,
                    RefreshDatabaseServiceTest.item("old", "https://example.test/old", "<strong>Old</strong><br />\n<strong>Wave Height:</strong> 1 ft<br />"),
                    RefreshDatabaseServiceTest.item(id, "https://www.ndbc.noaa.gov/station_page.php?station=" + id,
                            "\n   <strong>December 17, 2026 8:40 am HST</strong><br />\n   <strong>Significant Wave Height:</strong> 6.9 ft<br />\n"
                                    + "   <strong>Water Temperature:</strong> 77.5&#176;F<br />\n   <strong>Significant Wave Height:</strong> 7.2 ft<br />\n"))
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void islandObservationsListSpotsAndOpenTheirForecast() throws Exception {
        // Waikiki and Pipeline share Oahu, so the Oahu list should hold two rows, while Honolua
        // goes to Maui.
        storeSpot("Oahu", "Waikiki");
        storeSpot("Oahu", "Pipeline");
        storeSpot("Maui", "Honolua");
        LocationObservationsActivity islands = Robolectric.buildActivity(LocationObservationsActivity.class).setup().get();
        assertEquals(4, islands.mViewPager.getAdapter().getCount());
        assertEquals("Big Island", shadowOf(islands.mTabHost).getSpecByTag("Big Island").getTag());
        assertEquals(0, islands.getSelectedTab());
        ListFragment list = (ListFragment) ((PreActionBarTabPagerAdapter) islands.mViewPager.getAdapter()).getItem(0);
        // The list adapter is set only after its loader delivers, so this waits for both the
        // adapter and its two rows.
        StandInServer.idleUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
        ListView listView = list.getListView();
        // Waikiki is the row at position 1 even though it was stored first, so the rows do not
        // follow insertion order.
        View row = list.getListAdapter().getView(1, null, listView);
        assertEquals("Waikiki", text(row, R.id.list_item_observation_location_title));
        // These are day 0's heights from storeSpot.
        assertEquals("Haw: 2-4", text(row, R.id.list_row_location_haw_height));
        assertEquals("Face: 4-8", text(row, R.id.list_row_location_face_height));

        // Clicking position 1 opens the island's spot pager on page 1, the page of the clicked
        // spot.
        listView.performItemClick(row, 1, 1);
        Intent open = shadowOf(islands).getNextStartedActivity();
        assertEquals(SingleIslandLocationActivity.class.getName(), open.getComponent().getClassName());
        SingleIslandLocationActivity spots = Robolectric.buildActivity(SingleIslandLocationActivity.class, open).setup().get();
        assertEquals("Oahu Spots", spots.getTitle().toString());
        ViewPager pager = spots.findViewById(R.id.location_viewpager);
        // There is one page per Oahu spot.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Day 5's view becoming visible marks the forecast loader as done; reading before that
        // would see an empty page.
        StandInServer.idleUntil(() -> StandInServer.page(spots, R.id.location_viewpager, 1).getView().findViewById(R.id.day_5_view).getVisibility() == View.VISIBLE);
        View forecast = StandInServer.page(spots, R.id.location_viewpager, 1).getView();
        assertEquals("Waikiki", text(forecast, R.id.day_snn_title));
        assertEquals("'12/17'", text(forecast.findViewById(R.id.day_1_view), R.id.snn_side_text));
        // Day 4 was stored as "Haw: 6-8", and the screen shows the dash as " to ".
        assertEquals("Haw: 6 to 8", text(forecast.findViewById(R.id.day_5_view), R.id.snn_height_1));

        // The share action starts an intent that wraps the share intent in EXTRA_INTENT. Its text
        // uses day 0's direction, Haw height and notes.
        shadowOf(spots).clickMenuItem(R.id.share);
        Intent share = shadowOf(spots).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Waikiki on Oahu has a NNW swell at Haw: 2-4 (HAW). Conditions are Waikiki is clean. ",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void buoysListStoredFeedsAndOpenTheirReadings() throws Exception {
        // The two file names differ, one with a buoy_ prefix and one without, and both are read
        // back by the screens below.
        storeBuoy("51201.xml", "51201");
        storeBuoy("buoy_51101.xml", "51101");
        BuoySelectionActivity buoys = Robolectric.buildActivity(BuoySelectionActivity.class).setup().get();
        assertEquals(5, buoys.mViewPager.getAdapter().getCount());
        assertEquals("General", buoys.mTabHost.getCurrentTabTag());
        assertEquals(0, buoys.getSelectedTab());
        PreActionBarTabPagerAdapter adapter = (PreActionBarTabPagerAdapter) buoys.mViewPager.getAdapter();
        ListFragment general = (ListFragment) adapter.getItem(0);
        // Only one stored feed falls under General.
        assertEquals(1, general.getListAdapter().getCount());
        ListFragment maui = (ListFragment) adapter.getItem(2);
        assertEquals(0, maui.getListAdapter().getCount());
        // Maui has no stored feed, so the list shows its empty view with the refresh hint.
        assertEquals("No buoy information found.\nPlease hit the refresh button",
                ((TextView) maui.getListView().getEmptyView()).getText().toString());
        // The Oahu page is only filled once its tab is selected and the main looper runs.
        buoys.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment oahu = (ListFragment) adapter.getItem(1);
        View row = oahu.getListAdapter().getView(0, null, oahu.getListView());
        assertEquals("Waimea Bay (106)", text(row, R.id.list_text_view_primary));

        // The started intent carries the island name that SingleBuoyActivity uses to pick its set
        // of pages.
        oahu.getListView().performItemClick(row, 0, 0);
        Intent open = shadowOf(buoys).getNextStartedActivity();
        assertEquals("Oahu", open.getStringExtra(SingleBuoyActivity.KEY_BUOY_LOCATION));
        SingleBuoyActivity single = Robolectric.buildActivity(SingleBuoyActivity.class, open).setup().get();
        ViewPager pager = single.findViewById(R.id.buoy_viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        // The pager opens on page 6, the clicked buoy, out of that island's seven.
        assertEquals(6, pager.getCurrentItem());
        StandInServer.idleUntil(() -> StandInServer.page(single, R.id.buoy_viewpager, 6).getView().findViewById(R.id.buoy_link).getVisibility() == View.VISIBLE);
        View reading = StandInServer.page(single, R.id.buoy_viewpager, 6).getView();
        assertEquals("Waimea Bay (106)", text(reading, R.id.buoy_title));
        // The timestamp joins the feed's channel title with the last item's timestamp line. The
        // older first item's text does not appear.
        assertEquals("51201 - December 17, 2026 8:40 am HST", text(reading, R.id.buoy_timestamp));
        ViewGroup content = reading.findViewById(R.id.buoy_content_layout);
        // Each attribute is shown as a value view followed by an upper-cased label view. The
        // repeated wave height yields one pair holding the later 7.2 ft, so two attributes make
        // four children.
        assertEquals(4, content.getChildCount());
        assertEquals("7.2 ft", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("SIGNIFICANT WAVE HEIGHT", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals("77.5\u00b0F", ((TextView) content.getChildAt(2)).getText().toString());

        shadowOf(single).clickMenuItem(R.id.share);
        Intent share = shadowOf(single).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the last item's link.
        assertEquals("https://www.ndbc.noaa.gov/station_page.php?station=51201", share.getStringExtra(Intent.EXTRA_TEXT));

        // No feed file was stored for page 5's buoy, so its content should be one message view.
        pager.setCurrentItem(5, false);
        StandInServer.idleUntil(() -> ((ViewGroup) StandInServer.page(single, R.id.buoy_viewpager, 5).getView().findViewById(R.id.buoy_content_layout)).getChildCount() == 1);
        View missing = StandInServer.page(single, R.id.buoy_viewpager, 5).getView();
        assertTrue(((TextView) ((ViewGroup) missing.findViewById(R.id.buoy_content_layout)).getChildAt(0)).getText().toString()
                .startsWith("Unable to find information for this buoy."));
    }

    @Test
    public void buoyScreenClosedWhileLoadingStaysQuiet() throws Exception {
        storeBuoy("51201.xml", "51201");
        List<Runnable> loads = new ArrayList<Runnable>();
        // Queued AsyncTask work is collected instead of run, so the loads can only start after the
        // screen is destroyed below.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Intent open = new Intent(mApp, SingleBuoyActivity.class).putExtra(SingleBuoyActivity.KEY_BUOY_LOCATION, "Oahu")
                .putExtra(SingleBuoyActivity.KEY_BUOY_ID, "51201");
        ActivityController<SingleBuoyActivity> controller = Robolectric.buildActivity(SingleBuoyActivity.class, open).setup();
        controller.pause().stop().destroy();
        // This makes sure at least one load was queued, so the loop below actually runs something.
        assertTrue(loads.size() > 0);
        for (Runnable load : loads) {
            load.run();
        }
        // Passes only if running the late loads and delivering their results to the destroyed
        // screen throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshBringsOpenBuoyListsUpToDate() throws Exception {
        // The list is opened before any feed exists, so it starts empty.
        BuoySelectionActivity buoys = Robolectric.buildActivity(BuoySelectionActivity.class).setup().get();
        ListFragment general = (ListFragment) ((PreActionBarTabPagerAdapter) buoys.mViewPager.getAdapter()).getItem(0);
        assertEquals(0, general.getListAdapter().getCount());
        storeBuoy("51202.xml", "51202");
        // A success broadcast of the refresh action should make the already-open list reload the
        // feed written just before.
        mApp.sendBroadcast(new Intent(RefreshDatabaseService.BROADCAST_ACTION).putExtra(RefreshDatabaseService.KEY_SUCCESS, true)
                .putExtra(RefreshDatabaseService.KEY_RESULT, "Finished Refresh!"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, general.getListAdapter().getCount());
        // Each list item is a map whose "title" key holds the displayed name.
        assertEquals("Mokapu Point (098)", ((java.util.Map<?, ?>) general.getListAdapter().getItem(0)).get("title"));
    }

    @Test
    public void olderBuoyScreenOpensWithItsList() {
        BuoyActivity activity = Robolectric.buildActivity(BuoyActivity.class).setup().get();
        // The older screen hosts BuoyListFragment in R.id.list_buoy_frag and sets the title
        // "Buoys".
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.list_buoy_frag) instanceof BuoyListFragment);
        assertEquals("Buoys", activity.getTitle().toString());
    }

    @Test
    public void buoyFeedReadsTheLastItem() throws Exception {
        storeBuoy("feed.xml", "51999");
        // The parser reads a file from the app's private files by name.
        NoaaBuoyParser.BuoyInfo info = new NoaaBuoyParser(mApp).getData("feed.xml");
        assertEquals("December 17, 2026 8:40 am HST", info.parsedTimestamp);
        // Each attribute name appears once, in the order first seen. The repeated wave height
        // keeps the later 7.2 ft.
        assertEquals("[Significant Wave Height, Water Temperature]", info.attributes.keySet().toString());
        assertEquals("7.2 ft", info.attributes.get("Significant Wave Height"));
        assertEquals("https://www.ndbc.noaa.gov/station_page.php?station=51999", info.link);
        // A missing file yields null rather than an exception.
        assertNull(new NoaaBuoyParser(mApp).getData("none.xml"));
    }
}
