/*
 * Runs RefreshDatabaseService against a StandInServer process that serves a temporary data folder.
 * writeData fills that folder with forecast pages, surf and discussion feeds, buoy observation
 * feeds and a tide station list, laid out by host and path. Each test then checks the single
 * result broadcast, the rows in the content provider tables and the files in the app's private
 * area. The static builders reportDay, spotPage, feed and item are also used by IslandScreensTest
 * to write buoy files.
 */
package com.dalnovik.hsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralTidesTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The refresh job against the stand-in data server, from data each test writes. */
@RunWith(RobolectricTestRunner.class)
public class RefreshDatabaseServiceTest {
    /**
     * Gives each test a fresh folder that is deleted after the test, so data written for one test
     * never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects every refresh broadcast, and refresh expects exactly one.
     */
    private final List<Intent> mResults = new ArrayList<Intent>();

    /**
     * Builds one day block: the day title, then the date, direction, Haw and Face heights, a fixed
     * "Rising" trend and the notes, separated by br tags.
     */
    static String reportDay(String day, String date, String dir, String haw, String face, String notes) {
        return "<div class=\"reportday\"><div class=\"titleday\">" + day + "</div><div class=\"tidescontent\">" + date
                + "<br>" + dir + "<br>Haw: " + haw + "<br>Face: " + face + "<br>Rising<br>" + notes + "<br></div></div>\n";
    }

    /**
     * A spot page is a heading plus five days. Day 1 gives date "'1/2'", Haw "2-3" and notes
     * "<name> day 1", which are the values refreshStoresEverySource checks for Honolua.
     */
    static String spotPage(String name) {
        StringBuilder page = new StringBuilder("<html><body><h1>" + name + "</h1>\n");
        for (int d = 0; d < 5; d++) {
            page.append(reportDay("Day" + d, "'1/" + (d + 1) + "'", "NW", (d + 1) + "-" + (d + 2), (d + 2) + "-" + (d + 4), name + " day " + d));
        }
        return page.append("</body></html>").toString();
    }

    /**
     * The items are joined in the given order, so the last argument is the feed's last item.
     */
    static String feed(String title, String... items) {
        return "<?xml version=\"1.0\"?><rss><channel><title>" + title + "</title>" + String.join("", items) + "</channel></rss>";
    }

    /**
     * CDATA lets the description's markup pass through unescaped. Every item gets the same
     * pubDate.
     */
    static String item(String title, String link, String description) {
        return "<item><title>" + title + "</title><link>" + link + "</link><description><![CDATA[" + description
                + "]]></description><pubDate>Thu, 17 Dec 2026 06:00:00 HST</pubDate></item>";
    }

    /** Writes a data folder feeding every parser with two or more items each. */
    static void writeData(File data, boolean withFrontPage) throws IOException {
        String snn = "www.surfnewsnetwork.com/";
        // Without the front page that fetch fails, which is the case
        // failingSourceFailsTheRefreshButOthersStore covers. The spot pages are still written,
        // because their paths are fixed here.
        if (withFrontPage) {
            StringBuilder page = new StringBuilder("<html><body><nav><div>"
                    + "<div><a href=\"https://www.surfnewsnetwork.com/island/oahu/\">Oahu</a><ul>"
                    + "<li><a href=\"https://www.surfnewsnetwork.com/surf_spot/pipe/\">Pipeline</a></li>"
                    + "<li><a href=\"https://www.surfnewsnetwork.com/surf_spot/bowls/\">Bowls</a></li></ul></div>"
                    + "<div><a href=\"https://www.surfnewsnetwork.com/island/maui/\">Maui</a><ul>"
                    + "<li><a href=\"https://www.surfnewsnetwork.com/surf_spot/honolua/\">Honolua</a></li></ul></div>"
                    + "</div></nav>\n");
            for (int d = 0; d < 5; d++) {
                // Day d gets notes "Trades<d>" and speed "<10+d>-20". For d = 3 that is "13-20",
                // stored on all four shores' day 3 rows.
                page.append("<div class=\"weathersinble\"><b>ENE Trades").append(d).append("</b> ").append(10 + d).append("-20 <span>mph</span></div>\n");
            }
            page.append("<div class=\"surfreport\">");
            for (String side : new String[] { "North", "West", "South", "East" }) {
                page.append("<h3 class=\"h3_report\">").append(side).append(" Shore</h3><div class=\"mainbox\">");
                for (int d = 0; d < 5; d++) {
                    // Direction is the side plus "W", and Haw is d dash the side's name length.
                    // North on day 2 gives "NorthW" and "2-5", and East on day 4 gives "4-4". The
                    // refresh stores day 2's date as "Mon '12/19'".
                    page.append(reportDay("Monday", "'12/" + (17 + d) + "'", side + "W", d + "-" + side.length(), "9-12", side + " notes"));
                }
                page.append("</div>");
            }
            StandInServer.write(data, snn + "index.html", page.append("</div></body></html>").toString());
        }
        // One page is written for each spot linked in the front page's nav, under the same path as
        // its link.
        StandInServer.write(data, snn + "surf_spot/pipe/index.html", spotPage("Pipeline"));
        StandInServer.write(data, snn + "surf_spot/bowls/index.html", spotPage("Bowls"));
        StandInServer.write(data, snn + "surf_spot/honolua/index.html", spotPage("Honolua"));

        String xml = "www.weather.gov/source/hfo/xml/";
        // SurfState holds two hazard items and a discussion item; SurfDiscussion holds the
        // collaborative item plus one other.
        StandInServer.write(data, xml + "SurfState.xml", feed("Surf",
                item("Hazards for Oahu", "l", "<p>High surf advisory for north shores.</p>"),
                item("Hazards for Kauai", "l", "<p>High surf warning for Kauai.</p>"),
                item("Discussion", "l", "Northwest swell builds.\nTrades hold.")));
        StandInServer.write(data, xml + "SurfDiscussion.xml", feed("Discussion",
                item("Collaborative Surf Discussion", "l", "NORTH: rising.\n\nSOUTH: small."),
                item("Other", "l", "ignored")));

        String obs = "www.ndbc.noaa.gov/data/latest_obs/";
        // Only these two buoy feeds are written, each with an older item before the station item.
        // No other buoy has a feed, so no buoy_51203.xml should be stored.
        for (String id : new String[] { "51201", "51202" }) {
            StandInServer.write(data, obs + id + ".rss", feed(id,
                    item("old", "https://example.test/old", "<strong>Old</strong><br />\n<strong>Wave Height:</strong> 1 ft<br />"),
                    item("Station " + id, "https://example.test/" + id,
                            "\n  <strong>Dec 17 8:40 am</strong><br />\n  <strong>Wave Height:</strong> 6.9 ft<br />\n"
                                    + "  <strong>Dominant Wave Period:</strong> 14 sec<br />\n")));
        }
        // One pipe-separated line per tide station, with no Hilo line.
        StandInServer.write(data, "tidesandcurrents.noaa.gov/stations.txt",
                "1612340|Honolulu|0.9|0.6|0.5|3.2|-10\n1611400|Nawiliwili|1.0|0.7|0.5|2.8|-10\n");
    }

    /**
     * Each call takes the folder name "data", so a test can call this once.
     */
    private Intent refresh(boolean withFrontPage) throws Exception {
        File data = folder.newFolder("data");
        writeData(data, withFrontPage);
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the service starts, so the broadcast sent at the end
        // of the refresh is caught.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mResults.add(intent);
            }
        }, new IntentFilter(RefreshDatabaseService.BROADCAST_ACTION));
        // The server is only needed while the service runs. Try-with-resources stops it once
        // runService returns, even on failure.
        try (StandInServer server = new StandInServer(data)) {
            StandInServer.runService(new Intent(app, RefreshDatabaseService.class));
        }
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }

    /**
     * Queries the provider under CONTENT_URI plus path and returns the row count, closing the
     * cursor before returning.
     */
    static int count(String path, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(HsfContentProvider.CONTENT_URI + "/" + path), null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void assertSecondarySourcesStored() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getFileStreamPath("simple_surf.xml").exists());
        assertTrue(context.getFileStreamPath("collab_surf.xml").exists());
        assertTrue(context.getFileStreamPath("51201.xml").exists());
        assertTrue(context.getFileStreamPath("51202.xml").exists());
        assertFalse(context.getFileStreamPath("buoy_51203.xml").exists());
        // Tide rows are keyed by today's date in GeneralTidesTable's own format, so the check uses
        // the same formatter.
        String today = GeneralTidesTable.getDateFormatter().format(new Date());
        // The station listed as Honolulu is stored as Honolulu Harbor on Oahu.
        assertEquals(1, count("tides", "TideLocation=? AND DayValue=? AND Island=?", "Honolulu Harbor", today, "Oahu"));
        assertEquals(1, count("tides", "TideLocation=? AND DayValue=?", "Nawiliwili", today));
        assertEquals(0, count("tides", "TideLocation=?", "Hilo"));
        // At least three timed tide rows must exist for the station today.
        assertTrue(count("specific_tides", "TideLocation=? AND DayValue=? AND TideTime IS NOT NULL", "Honolulu Harbor", today) >= 3);
    }

    @Test
    public void refreshStoresEverySource() throws Exception {
        Intent result = refresh(true);
        assertTrue(result.getBooleanExtra(RefreshDatabaseService.KEY_SUCCESS, false));
        assertEquals("Finished Refresh!", result.getStringExtra(RefreshDatabaseService.KEY_RESULT));

        // This matches North day 2 traced in writeData: "NorthW", "Haw: 2-5", "Face: 9-12" and
        // date "Mon '12/19'".
        assertEquals(1, count("general", "Side='North' AND DayNum=2 AND DayValue=? AND SwellDirection='NorthW' AND SwellHeightHaw='Haw: 2-5' AND SwellHeightFace='Face: 9-12' AND SwellTrend='Rising' AND SwellNotes='North notes'", "Mon '12/19'"));
        assertEquals(1, count("general", "Side='East' AND DayNum=4 AND SwellHeightHaw='Haw: 4-4'"));
        assertEquals(4, count("general", "DayNum=3 AND WindSpeed='13-20' AND WindDirection='ENE' AND WindNotes='Trades3'"));
        // With the front page served, no day falls back to N/A.
        assertEquals(0, count("general", "DayValue='N/A'"));

        // Each spot page yields five day rows under the island whose nav block links it.
        assertEquals(5, count("locations_forecast", "Island='Oahu' AND Location='Pipeline'"));
        assertEquals(5, count("locations_forecast", "Island='Oahu' AND Location='Bowls'"));
        assertEquals(1, count("locations_forecast", "Island='Maui' AND Location='Honolua' AND DayNum=1 AND DayValue=? AND SwellHeightHaw='Haw: 2-3' AND SwellNotes='Honolua day 1'", "'1/2'"));
        assertSecondarySourcesStored();
    }

    @Test
    public void failingSourceFailsTheRefreshButOthersStore() throws Exception {
        Intent result = refresh(false);
        // The missing front page makes the whole refresh report failure, with the HTTP error text
        // in the result.
        assertFalse(result.getBooleanExtra(RefreshDatabaseService.KEY_SUCCESS, true));
        String text = result.getStringExtra(RefreshDatabaseService.KEY_RESULT);
        assertTrue(text, text.startsWith("Failed Refresh: HTTP error fetching URL"));
        // Four shores times five days gives 20 general rows, all stored as N/A when the front page
        // cannot be read.
        assertEquals(20, count("general", "DayValue='N/A'"));
        // The feeds and tides are still stored despite the failed front page.
        assertSecondarySourcesStored();
    }
}
