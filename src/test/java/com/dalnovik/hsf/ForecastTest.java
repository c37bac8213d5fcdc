/*
 * Robolectric tests that store five days of forecasts through GeneralForecastTable, plus two feed
 * files, and then drive the general forecast, day page and quick forecast screens on that data.
 * They check tab titles, height text and scale, trend icons, popups, share text and pager jumps,
 * the averages charted per day, and the image share through a media provider declared here. The
 * last two tests check a side view's height colours and text rules, and the swell panel's trend
 * directly, with no stored data.
 */
package com.dalnovik.hsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.parsers.NoaaSurfParserV2;
import com.dalnovik.hsf.views.PrimarySnnSideView;
import com.dalnovik.hsf.views.SwellForecastViewNew;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** General forecast and quick forecast screens on stored data, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
    /**
     * Day labels stored with each day; the tests expect them back as tab titles, chart labels and
     * wind column labels.
     */
    private static final String[] DAYS = { "Thu '12/17'", "Fri '12/18'", "Sat '12/19'", "Sun '12/20'", "Mon '12/21'" };
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Stores five days through the app's table code, heights "Haw: d+1-d+3" on the north. */
    private void storeForecast(String... northHaw) throws Exception {
        ContentResolver resolver = mApp.getContentResolver();
        for (int d = 0; d < 5; d++) {
            for (String side : new String[] { "North", "East", "South", "West" }) {
                // Only the north side varies per day; the other three always get "Haw: 2-4", which
                // the quick chart averages to 3.
                String haw = side.equals("North") ? northHaw[d] : "Haw: 2-4";
                // Arguments are side, day index, day label, direction, Haw height, face height,
                // trend and notes; north rises, the rest hold.
                GeneralForecastTable.updateSwellForecast(resolver, side, d, DAYS[d], side.equals("North") ? "NNW" : "E", haw,
                        "Face: 3-6", side.equals("North") ? "Rising" : "Holding", side + " notes " + d);
            }
            // One wind row per day, the same for all five, so any day page shows the same wind.
            GeneralForecastTable.updateWindForecast(resolver, d, "ENE", "10-20", "Trades");
        }
        // The two feed files are what the first page reads: the hazards and outlook come from the
        // first file, the discussion from the second.
        write("simple_surf.xml", RefreshDatabaseServiceTest.feed("s",
                RefreshDatabaseServiceTest.item("Hazards for Oahu", "l", "<p>High surf advisory.</p>"),
                RefreshDatabaseServiceTest.item("Discussion", "l", "A northwest swell builds.")));
        write("collab_surf.xml", RefreshDatabaseServiceTest.feed("c",
                RefreshDatabaseServiceTest.item("Collaborative Surf Discussion", "l", "NORTH: rising.")));
    }

    private void write(String file, String content) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which replaces any file of that name from an earlier
        // write.
        try (FileOutputStream out = mApp.openFileOutput(file, 0)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at the lookup
        // rather than at the comparison.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shared(GeneralForecastActivity activity) {
        // Clicking share starts a chooser, so the sent text sits in the intent carried in the
        // chooser's EXTRA_INTENT; the started intent is consumed from the queue.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void generalForecastShowsNoaaAndDayPages() throws Exception {
        // North heights per day; the last day's "Haw: 1-2" is checked later in the side popup.
        storeForecast("Haw: 6-8", "Haw: 8-10", "Haw: 4-6", "Haw: 3-5", "Haw: 1-2");
        GeneralForecastActivity activity = Robolectric.buildActivity(GeneralForecastActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.swipeytabs)).getChildAt(0);
        // Six tabs, a first NOAA page then one per stored day, and the pager opens on the first
        // day rather than on page 0.
        assertEquals(6, tabs.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        // The day page and the last tab's title fill in later, so the test idles until both are
        // there before checking them.
        StandInServer.idleUntil(() -> activity.findViewById(R.id.day_north_view) != null
                && ((TextView) tabs.getChildAt(5)).getText().toString().equals(DAYS[4]));
        assertEquals("NOAA Forecast", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(DAYS[0], ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(1).isSelected());

        View day = StandInServer.page(activity, R.id.viewpager, 1).getView();
        // The day title is the stored label in upper case.
        assertEquals("THU '12/17'", text(day, R.id.day_snn_title_day));
        PrimarySnnSideView north = day.findViewById(R.id.day_north_view);
        assertEquals("NORTH", text(north, R.id.snn_side_text));
        // The stored "6-8" is shown as "6 to 8", with the scale in a separate superscript.
        assertEquals("Haw: 6 to 8", text(north, R.id.snn_height_1));
        assertEquals("FT (HAW)", text(north, R.id.snn_height_1_super));
        // Direction and trend are joined with a comma, and the rising trend picks the inverted
        // rising drawable.
        assertEquals("NNW, Rising", text(north, R.id.snn_swell_direction));
        assertEquals("North notes 0", text(north, R.id.snn_swell_notes));
        assertEquals(R.drawable.swell_rising_inverted,
                shadowOf(((ImageView) north.findViewById(R.id.snn_swell_trend)).getDrawable()).getCreatedFromResId());
        assertEquals("10 to 20", text(day, R.id.wind_magnitude));
        assertEquals("ENE; Trades", text(day, R.id.wind_notes));

        // Clicking a side opens a popup listing that side over all five days; day 5 there shows
        // the last stored north height, "1-2" as "1 to 2".
        north.performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("NORTH SHORE", text(popup.getContentView(), R.id.day_snn_title));
        assertEquals("Haw: 1 to 2", text(popup.getContentView().findViewById(R.id.day_5_view), R.id.snn_height_1));
        popup.dismiss();
        // The wind view opens the same kind of popup with the wind title.
        day.findViewById(R.id.day_wind_view).performClick();
        popup = shadowOf(mApp).getLatestPopupWindow();
        assertEquals("WIND FORECAST", text(popup.getContentView(), R.id.day_snn_title));
        popup.dismiss();

        // On a day page the share text names each side with its stored height and trend, then the
        // wind; here all from the first day.
        assertEquals("Hawaii Surf Forecast for Thu '12/17' shows North shore at Haw: 6-8 (Rising), East side at Haw: 2-4 (Holding),"
                + " South shore at Haw: 2-4 (Holding), and West side at Haw: 2-4 (Holding) (Hawaiian). Winds are from the ENE at 10-20 mph.",
                shared(activity));

        // The last and first items jump the pager to pages 5 and 0.
        shadowOf(activity).clickMenuItem(R.id.go_to_last_item);
        assertEquals(5, pager.getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.go_to_first_item);
        assertEquals(0, pager.getCurrentItem());
        // The first page's link becomes visible only once its feed data has loaded.
        StandInServer.idleUntil(() -> activity.findViewById(R.id.noaa_link).getVisibility() == View.VISIBLE);
        View noaa = StandInServer.page(activity, R.id.viewpager, 0).getView();
        assertTrue(text(noaa.findViewById(R.id.noaa_hazards), R.id.content_text).contains("High surf advisory."));
        assertEquals("Thu, 17 Dec 2026 06:00:00 HST", text(noaa.findViewById(R.id.noaa_outlook), R.id.view_datetime));
        assertEquals("A northwest swell builds.", text(noaa.findViewById(R.id.noaa_outlook), R.id.content_text));
        assertEquals("NORTH: rising.", text(noaa.findViewById(R.id.noaa_discussion), R.id.content_text));
        // Writes the parser's result to a parcel and reads it back; the position reset is needed
        // before reading, or the read starts at the end.
        Parcel parcel = Parcel.obtain();
        new NoaaSurfParserV2(mApp).getAllData().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("NORTH: rising.", NoaaGeneralParcel.CREATOR.createFromParcel(parcel).discussionData.summary);
        // On the first page the share gives the page link instead of forecast text.
        assertEquals("https://www.weather.gov/hfo/SRF", shared(activity));
        noaa.findViewById(R.id.noaa_link).performClick();
        assertEquals("https://www.weather.gov/hfo/SRF", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void generalForecastOpensOnNoaaWhenChosen() {
        // With the general tab set to "NOAA" the screen opens on page 0, even with no stored
        // forecast.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(mApp.getString(R.string.pref_general_tab), "NOAA").commit();
        GeneralForecastActivity activity = Robolectric.buildActivity(GeneralForecastActivity.class).setup().get();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void dayPageFollowsTheScaleChosenInSettings() throws Exception {
        storeForecast("Haw: 6-8", "Haw: 8-10", "Haw: 4-6", "Haw: 3-5", "Haw: 1-2");
        // A bare FragmentActivity hosts the day fragment, so only the fragment's own code sets the
        // scale.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        DayFragment day = new DayFragment();
        Bundle args = new Bundle();
        // The "daynum" argument picks which stored day the fragment reads; 0 is the first.
        args.putInt("daynum", 0);
        day.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, day).commit();
        // Waits for the fragment's loaded data before changing the setting.
        StandInServer.idleUntil(() -> day.mData != null);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(mApp.getString(R.string.pref_height), "Face").commit();
        // The new Face scale takes effect only after a pause and resume, not on the preference
        // write alone.
        controller.pause().resume();
        View north = day.getView().findViewById(R.id.day_north_view);
        // Face "3-6" becomes "Face: 3 to 6", and the side popup uses the same scale.
        assertEquals("Face: 3 to 6", text(north, R.id.snn_height_1));
        north.performClick();
        View popup = shadowOf(mApp).getLatestPopupWindow().getContentView();
        assertEquals("Face: 3 to 6", text(popup.findViewById(R.id.day_1_view), R.id.snn_height_1));
    }

    @Test
    @Config(qualifiers = "w360dp-h700dp")
    public void quickForecastChartsEachSideAndWindPerDay() throws Exception {
        // North heights in several forms; see the averages below.
        storeForecast("Haw: 5-7", "4", "3+-5+", "Haw: 10-15", "flat");
        ActivityController<QuickForecastActivity> controller = Robolectric.buildActivity(QuickForecastActivity.class).setup();
        QuickForecastActivity activity = controller.get();
        // The screen did not finish itself on this data.
        assertFalse(activity.isFinishing());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The chart's dataset and renderer are read back from the saved state under "dataset" and
        // "renderer".
        XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) state.getSerializable("dataset");
        XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) state.getSerializable("renderer");
        // One series per side, north first and west last, each with five points.
        assertEquals(4, dataset.getSeriesCount());
        XYSeries north = dataset.getSeriesAt(0);
        assertEquals("North", north.getTitle());
        assertEquals("West", dataset.getSeriesAt(3).getTitle());
        assertEquals(5, north.getItemCount());
        // Each north average is the mean of the range: "Haw: 5-7" is 6, a lone "4" is 4, "3+-5+"
        // reads as 3-5 and gives 4, "Haw: 10-15" gives 12.5, and "flat" is 0.
        double[] averages = { 6, 4, 4, 12.5, 0 };
        for (int d = 0; d < 5; d++) {
            // X is the day index 0 to 4, labelled with that day's text; the east series stays at 3
            // from "2-4".
            assertEquals(d, north.getX(d), 0);
            assertEquals(averages[d], north.getY(d), 1e-9);
            assertEquals(3, dataset.getSeriesAt(1).getY(d), 1e-9);
            assertEquals(DAYS[d], renderer.getXTextLabels().get((double) d));
        }
        // The axis title follows the default Hawaiian scale.
        assertEquals("Hawaiian Height (ft)", renderer.getYTitle());

        LinearLayout winds = activity.findViewById(R.id.trend_wind_scroll_view_internal_layout);
        // One wind column per day, with its icon at child 0 and its day label at child 1.
        assertEquals(5, winds.getChildCount());
        ViewGroup column = (ViewGroup) winds.getChildAt(2);
        assertEquals(DAYS[2], ((TextView) column.getChildAt(1)).getText().toString());
        assertNotNull(((ImageView) column.getChildAt(0)).getDrawable());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.chart)).getChildCount());

        // Registers PhoneMediaStore under the "media" authority, so the screen's image save during
        // share reaches the provider below.
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share sends a JPEG through EXTRA_STREAM, not text.
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The phone's media store, which the share saves the captured image into. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * The temp folder where the shared image file is written.
         */
        private final File mFolder = new File(System.getProperty("java.io.tmpdir"));

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert reports row "1" under the given uri, whatever the values.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every uri opens the same file, created if absent and opened for reading and writing.
            return ParcelFileDescriptor.open(new File(mFolder, "hsf-shared-image.jpg"),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes report one row changed without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries return no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void sideColourAndHeightTextRules() {
        PrimarySnnSideView view = new PrimarySnnSideView(mApp);
        // Each case pairs a Haw height with the expected indicator colour as upper-case hex; "A
        // 4-6" shows that leading text before the range is still read, and "1-2" and "flat" share
        // one colour.
        String[][] cases = { { "Haw: 8-10", "7FFF0000" }, { "6-8", "7FFF5900" }, { "A 4-6", "7FFF9D00" },
                { "2-3", "7FFFCC00" }, { "1-2", "7FC3C3C3" }, { "flat", "7FC3C3C3" } };
        for (String[] c : cases) {
            GeneralForecastDayParcel.DayDataParcel data = new GeneralForecastDayParcel.DayDataParcel();
            data.swellHeightHaw = c[0];
            data.swellHeightFace = "12-15";
            data.swellDirection = "N";
            // With true the Haw height drives both the text and the colour; the face height stays
            // "12-15" throughout.
            view.SetValues(data, "NORTH", true);
            // The height text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], Integer.toHexString(((ColorDrawable) view.findViewById(R.id.snn_color_indicator).getBackground()).getColor()).toUpperCase());
        }
        assertEquals("flat", text(view, R.id.snn_height_1));
        // Switching to face shows "12 to 15" and recolours to the same colour as the "8-10" case,
        // so the colour follows the height on the scale shown.
        view.SetHeightScale(false);
        assertEquals("12 to 15", text(view, R.id.snn_height_1));
        assertEquals("FT (FACE)", text(view, R.id.snn_height_1_super));
        assertEquals("7FFF0000", Integer.toHexString(((ColorDrawable) view.findViewById(R.id.snn_color_indicator).getBackground()).getColor()).toUpperCase());
        GeneralForecastDayParcel.DayDataParcel spaced = new GeneralForecastDayParcel.DayDataParcel();
        // A space before the dash is still read as a range: "6 -8" shows as "6 to 8".
        spaced.swellHeightHaw = "6 -8";
        view.SetValues(spaced, "NORTH", true);
        assertEquals("6 to 8", text(view, R.id.snn_height_1));
    }

    @Test
    public void swellPanelKeepsTheMainDaysTrend() {
        SwellForecastViewNew view = new SwellForecastViewNew(mApp);
        for (int d = 0; d < 5; d++) {
            GeneralForecastDayParcel.DayDataParcel data = new GeneralForecastDayParcel.DayDataParcel();
            data.side = "North";
            data.swellDirection = "NNW";
            // Day 0 rises from "6 -8" and the four later days drop; all are set in order 0 to 4.
            data.swellHeightHaw = d == 0 ? "6 -8" : "2-3";
            data.swellHeightFace = "4-6";
            data.swellTrend = d == 0 ? "Rising" : "Dropping";
            data.swellNotes = "notes";
            view.setDayData(d, DAYS[d], "Hawaiian", data);
        }
        // The trend icon toasts "Rising", day 0's trend, even after four later days set
        // "Dropping".
        view.findViewById(R.id.img_swell_trend).performClick();
        assertEquals("Rising", ShadowToast.getTextOfLatestToast());
    }
}
