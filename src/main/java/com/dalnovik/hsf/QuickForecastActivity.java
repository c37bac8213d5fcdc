/*
 * Draws a line chart of forecast wave height per island side across the days in the general
 * forecast table, with a row of wind icons and day labels beneath it. onCreate reads the
 * height-scale preference, queries the content provider, sorts the day parcels, and builds the
 * renderer and then the series. The chart view itself is created lazily in onResume from mDataset
 * and mRenderer, and those two objects are saved and restored as Serializable across instance
 * state. The share action captures the whole trend layout as an image and sends it through a
 * chooser.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.hsf.contentprovider.HsfContentProvider;
import com.dalnovik.hsf.database.GeneralForecastTable;
import com.dalnovik.hsf.database.SnnDatabase;
import com.dalnovik.hsf.views.WindImageViewGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class QuickForecastActivity extends RefreshableShareableActivity {
	private static final String ACTIVITY_TITLE = "Quick Forecast";
	private static final int COLOR_1 = 0xFF33CCFF;
	private static final int COLOR_2 = 0xFFFFDD00;
	private static final int COLOR_3 = 0xFF009E6F;
	private static final int COLOR_4 = 0xFF292929;
	private static final String TAG = "QuickForecastActivity";
	public static final String TYPE = "type";
	private GraphicalView mChartView;
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	/**
	 * Holds the Hawaiian or face scale string from preferences; it picks both the Y title and
	 * which swell height field is plotted.
	 */
	private String mForecastScale;

	/**
	 * Indexed by series position in generateSeries, giving one color per island side in the order
	 * getIslandSides returns them.
	 */
	int[] colors = new int[] { COLOR_1, COLOR_2, COLOR_3, COLOR_4 };
	PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE, PointStyle.SQUARE };

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Point size = new Point();
		CompatibilityFunctions.overrideGetSize(getWindowManager().getDefaultDisplay(), size);
		// Screens shorter than 600 px in height are turned away with a toast.
		if (size.y < 600) {
			Toast.makeText(this, "Sorry, this feature is not supported on this device", Toast.LENGTH_LONG).show();
			finish();
		}

		setContentView(R.layout.fragment_trend);

		initializeActionBar();
		
		// Get our forecast scale preference
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to the Hawaiian scale when the preference has never been set.
		mForecastScale = sharedPreferences.getString(getResources().getString(R.string.pref_height), getResources().getString(R.string.scale_hawaiian));

		// Get the general forecast data
		Uri uri = Uri.parse(HsfContentProvider.CONTENT_URI + "/general");
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		Collection<GeneralForecastDayParcel> collection = null;
		if (cursor != null) {
			// An empty or null cursor leaves collection null; the ternary below then yields an
			// empty list, so the series get no points and no day columns are added.
			if (cursor.moveToFirst()) {
				collection = GeneralForecastTable.CursorToDayParcelCollection(cursor);
			}
			cursor.close();
		}
		
		ArrayList<GeneralForecastDayParcel> list = collection != null
				? new ArrayList<GeneralForecastDayParcel>(collection)
				: new ArrayList<GeneralForecastDayParcel>();
        // Uses GeneralForecastDayParcel's natural ordering; the list index becomes the X value, so
        // this order is the chart's left-to-right order.
        Collections.sort(list);

        // The renderer must exist before generateSeries, which adds per-series renderers, text
        // labels and axis limits to mRenderer.
        mRenderer = buildRenderer(colors, styles);
        generateSeries(list);
        
        LinearLayout scrollView = (LinearLayout) findViewById(R.id.trend_wind_scroll_view_internal_layout);

        // One column per day, in the same sorted order as the chart's X positions.
        for (GeneralForecastDayParcel dayData : list) {
    		LinearLayout ll = new LinearLayout(this);
    		ll.setOrientation(LinearLayout.VERTICAL);
    		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

    		ImageView iv = new ImageView(this);
    		WindImageViewGenerator.populate(iv, dayData.windSpeed, dayData.windDirection, dayData.day);
            // Fixed 64 px image height, with the icon centered and not scaled.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64, Gravity.CENTER);
    		iv.setLayoutParams(imageParams);
        	iv.setScaleType(ImageView.ScaleType.CENTER);
    		iv.setPadding(10, 10, 10, 0);

    		TextView tv = new TextView(this);
			tv.setText(dayData.day);
    		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		tv.setPadding(10, 0, 10, 10);
    		tv.setTextColor(Color.BLACK);
    		tv.setTextSize(13.f);
    		tv.setGravity(Gravity.NO_GRAVITY);
    		
    		ll.addView(iv);
    		ll.addView(tv);
    		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		scrollView.addView(ll);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Replaces the objects built in onCreate with the saved ones; onResume then builds the
		// chart from these if no chart view exists yet.
		mDataset = (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
		mRenderer = (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataset", mDataset);
		outState.putSerializable("renderer", mRenderer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The chart view is created only once; later resumes just repaint it, so changes to
		// mDataset or mRenderer show without re-adding the view.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			mChartView = ChartFactory.getLineChartView(this, mDataset, mRenderer);
			layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mChartView.repaint();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			shareChartView();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets up the action bar.
	 */
	protected void initializeActionBar() {
		getActionBarHelper().setDisplayUseLogoEnabled(false);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		setTitle(ACTIVITY_TITLE);
	}
	
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		// Uses the same comparison as generateSeries, which keeps the Y title in step with the
		// plotted field.
		if (mForecastScale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian)) == 0)
			renderer.setYTitle("Hawaiian Height (ft)");
		else
			renderer.setYTitle("Face Height (ft)");

		renderer.setApplyBackgroundColor(true);
		
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setAxisTitleTextSize(35);
		renderer.setLabelsTextSize(35);
		renderer.setLegendTextSize(35);

		// Legend
		renderer.setFitLegend(true);

		// Grid
		renderer.setShowGrid(true);
		
		// Aligns
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		
		// No numeric X labels; day names are added as text labels
		renderer.setXLabels(0);
		
		// Rotate X labels
		renderer.setXLabelsAngle(30);
		
		// Margins
		renderer.setMargins(new int[] { 70, 90, 150, 30 });
		
		// Lock zoom, pan
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		
		// Colors
		renderer.setMarginsColor(Color.WHITE);
		renderer.setGridColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.BLACK);
	}
	
	private void generateSeries(ArrayList<GeneralForecastDayParcel> list) {
        // One XYSeries per island side, keyed by side name. The day loop below looks series up by
        // North, East, South and West, so those names must be among the sides, or get returns
        // null.
        ArrayList<String> sides = SnnDatabase.getIslandSides();
        HashMap<String, XYSeries> seriesMap = new HashMap<String, XYSeries>();
        int i = 0;
        for (String side : sides) {
        	XYSeries series = new XYSeries(side);
        	mDataset.addSeries(series);
        	XYSeriesRenderer r = new XYSeriesRenderer();
	        r.setColor(colors[i]);
	        r.setLineWidth(15.f);
	        mRenderer.addSeriesRenderer(r);
	        seriesMap.put(side, series);
	        i++;
        }
        
        int day = 0;
        for (GeneralForecastDayParcel dayData : list) {
        	// The day index is both the X value and the text label position: the first sorted day
        	// sits at x=0, with its name as the label.
        	mRenderer.addXTextLabel(day, dayData.day);
        	if (mForecastScale.compareToIgnoreCase(getResources().getString(R.string.scale_hawaiian)) == 0) {
	        	seriesMap.get("North").add(day, parseAverageSize(dayData.northData.swellHeightHaw));
	        	seriesMap.get("East").add(day, parseAverageSize(dayData.eastData.swellHeightHaw));
	        	seriesMap.get("South").add(day, parseAverageSize(dayData.southData.swellHeightHaw));
	        	seriesMap.get("West").add(day, parseAverageSize(dayData.westData.swellHeightHaw));
        	} else {
	        	seriesMap.get("North").add(day, parseAverageSize(dayData.northData.swellHeightFace));
	        	seriesMap.get("East").add(day, parseAverageSize(dayData.eastData.swellHeightFace));
	        	seriesMap.get("South").add(day, parseAverageSize(dayData.southData.swellHeightFace));
	        	seriesMap.get("West").add(day, parseAverageSize(dayData.westData.swellHeightFace));
        	}
        	day++;
        }
        
        // An X window from -0.5 to 4.5 centers five day slots, x=0 through 4, with half a slot of
        // space at each end.
        mRenderer.setXAxisMin(-0.5);
        mRenderer.setXAxisMax(4.5);
        mRenderer.setYAxisMin(0);
        // Adds one foot of headroom above the highest plotted height; the renderer has no Y maximum
        // of its own yet. Pan and zoom are then limited to the same visible window.
        double maxY = 0;
        // Example: peaks of 3.0, 6.0, 4.5 and 2.0 ft across the four series give a maxY of 6.0 and
        // a Y maximum of 7.0.
        for (int s = 0; s < mDataset.getSeriesCount(); s++)
        	maxY = Math.max(maxY, mDataset.getSeriesAt(s).getMaxY());
        mRenderer.setYAxisMax(maxY + 1.0);
		mRenderer.setPanLimits(new double[] { -0.5, 4.5, 0, mRenderer.getYAxisMax() });
		mRenderer.setZoomLimits(new double[] { -0.5, 4.5, 0, mRenderer.getYAxisMax() });
	}
	
	private void shareChartView() {
        // Repaint the chart before taking the screenshot
        if (mChartView != null) mChartView.repaint();

        try{
        	// Save bitmap to default Android app image bank and retrieve its path.
        	View rootView = findViewById(R.id.trend_layout);
        	// The drawing cache is enabled so that getDrawingCache returns a bitmap of the whole
        	// trend layout, chart plus wind row.
        	rootView.setDrawingCacheEnabled(true);
        	Bitmap bitmap = rootView.getDrawingCache();
        	// insertImage returns a content URI string for the stored image, which is parsed and
        	// attached as the stream extra; a null return makes Uri.parse throw, and the catch
        	// turns that into the toast.
        	String pathofBmp = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, "title", null);
        	Uri bmpUri = Uri.parse(pathofBmp);
        	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        	emailIntent.setType("image/jpeg");
        	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
        	this.startActivity(Intent.createChooser(emailIntent, getText(R.string.title_share)));
        	// Delete image
        	File fileDelete = new File(pathofBmp);
        	fileDelete.delete();
        } catch (Exception e) {
        	Toast.makeText(this, "Unable to share the chart", Toast.LENGTH_SHORT).show();
        }
	}
	
	// Given our string value, will return either the lower or upper number (example format: "5-7", "5+-7+").
	// If lowerNumber is true, will return the first number (example format: "5").
	// If lowerNumber is false, will return the second number (example format: "7").
	// On any type of failure, will return 0.0.
	private double parseSize(String value, boolean lowerNumber) {
		String tempResult = "";
		double result = 0.0;
		// Everything up to and including the first colon is dropped first, so "Surf: 5-7" keeps
		// only " 5-7".
		if (value.contains(":"))
			value = value.substring(value.indexOf(':')+1);
		try {
			if (lowerNumber) {
				tempResult = value.replace(':', ' ').replace('+', ' ').trim();
				// With no '-', the lower part is the whole string, like the upper part, so a lone
				// "4" gives 4 for both.
				if (tempResult.indexOf('-') != -1)
					tempResult = tempResult.substring(0, tempResult.indexOf('-'));
			} else {
				tempResult = value.replace(':', ' ').replace('+', ' ').trim();
				// The upper part is everything after the first '-'; with no '-', indexOf gives -1
				// and the whole string is kept. Example: "5+-7+" becomes "5 -7" after the '+'
				// replace and trim, giving "7".
				tempResult = tempResult.substring(tempResult.indexOf('-')+1, tempResult.length());
			}
			// A '/' cuts off everything from it onward, so the upper part of "4-6/8" reads as 6.
			if (tempResult.indexOf('/') != -1)
				tempResult = tempResult.substring(0, tempResult.indexOf('/'));
			// Unparseable text throws, and the empty catch swallows it, leaving result at 0.0.
			result = Double.parseDouble(tempResult);
		} catch (Exception e) { }
		return result;
	}
	private double parseAverageSize(String value) {
		// Midpoint of the range: "5-7" gives 6.0. A lone "4" gives (4 + 4) / 2 = 4.0.
		return (parseSize(value, false) + parseSize(value, true)) / 2.0;
	}
	private String getSwellHeightOnly(String value) {
		return value.substring(value.indexOf(':')+1, value.indexOf('\n')).trim();
	}

	@Override
	protected String generateShareableString() {
		return null;
	}
}
