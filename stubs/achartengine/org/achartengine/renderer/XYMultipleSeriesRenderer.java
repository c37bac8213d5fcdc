/*
 * Stand-in for AChartEngine (org.achartengine), which no reachable registry serves: only what
 * QuickForecastActivity calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * How a chart is drawn: axes, labels, colours, margins and one renderer per series. An axis bound
 * that is not set (NaN) follows the data.
 */
public class XYMultipleSeriesRenderer implements Serializable {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
    /** The data this renderer draws, linked when the chart view is made. */
    private transient XYMultipleSeriesDataset mDataset;

    private String mYTitle = "";
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.BLACK;
    private int mMarginsColor = Color.TRANSPARENT;
    private int mGridColor = Color.GRAY;
    private int mLabelsColor = Color.LTGRAY;
    private boolean mShowGrid;
    private boolean mFitLegend;
    private boolean mZoomEnabled = true;
    private boolean mPanEnabled = true;
    private float mAxisTitleTextSize = 12;
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 12;
    private float mXLabelsAngle;
    private int mXLabels = 5;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    /** Top, left, bottom and right margins in pixels. */
    private int[] mMargins = new int[] { 20, 30, 10, 20 };
    private double mXAxisMin = Double.NaN;
    private double mXAxisMax = Double.NaN;
    private double mYAxisMin = Double.NaN;
    private double mYAxisMax = Double.NaN;
    private double[] mPanLimits;
    private double[] mZoomLimits;

    public void addSeriesRenderer(XYSeriesRenderer renderer) { mRenderers.add(renderer); }
    public int getSeriesRendererCount() { return mRenderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }

    public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
    public TreeMap<Double, String> getXTextLabels() { return mXTextLabels; }

    public void setDataset(XYMultipleSeriesDataset dataset) { mDataset = dataset; }

    public void setYTitle(String title) { mYTitle = title; }
    public String getYTitle() { return mYTitle; }
    public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }
    public int getBackgroundColor() { return mBackgroundColor; }
    public void setMarginsColor(int color) { mMarginsColor = color; }
    public int getMarginsColor() { return mMarginsColor; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getLabelsColor() { return mLabelsColor; }
    public void setShowGrid(boolean showGrid) { mShowGrid = showGrid; }
    public boolean isShowGrid() { return mShowGrid; }
    public void setFitLegend(boolean fit) { mFitLegend = fit; }
    public void setZoomEnabled(boolean enabled) { mZoomEnabled = enabled; }
    public void setPanEnabled(boolean enabled) { mPanEnabled = enabled; }
    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return mAxisTitleTextSize; }
    public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
    public float getLabelsTextSize() { return mLabelsTextSize; }
    public void setLegendTextSize(float size) { mLegendTextSize = size; }
    public float getLegendTextSize() { return mLegendTextSize; }
    public void setXLabelsAngle(float angle) { mXLabelsAngle = angle; }
    public float getXLabelsAngle() { return mXLabelsAngle; }
    /** The number of numeric X labels; 0 leaves only the text labels. */
    public void setXLabels(int count) { mXLabels = count; }
    public int getXLabels() { return mXLabels; }
    public void setXLabelsAlign(Paint.Align align) { mXLabelsAlign = align; }
    public Paint.Align getXLabelsAlign() { return mXLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }
    public void setMargins(int[] margins) { mMargins = margins; }
    public int[] getMargins() { return mMargins; }
    public void setXAxisMin(double min) { mXAxisMin = min; }
    public double getXAxisMin() { return mXAxisMin; }
    public void setXAxisMax(double max) { mXAxisMax = max; }
    public double getXAxisMax() { return mXAxisMax; }
    public void setYAxisMin(double min) { mYAxisMin = min; }
    public double getYAxisMin() { return mYAxisMin; }
    public void setYAxisMax(double max) { mYAxisMax = max; }
    public void setPanLimits(double[] limits) { mPanLimits = limits; }
    public void setZoomLimits(double[] limits) { mZoomLimits = limits; }

    /**
     * The set top of the Y axis; while none is set, the top of the plotted data (NaN until the
     * renderer is linked to data that has a point).
     */
    public double getYAxisMax() {
        // While no top is set and data is linked, this stub returns the largest y of the linked
        // data, so an unset bound follows the data; AChartEngine's own renderer keeps no data and
        // returns only the bound that was set.
        if (!Double.isNaN(mYAxisMax) || mDataset == null) {
            return mYAxisMax;
        }
        return mDataset.getMaxY();
    }
}
