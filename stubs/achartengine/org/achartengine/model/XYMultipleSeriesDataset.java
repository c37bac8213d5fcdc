/*
 * Stand-in for AChartEngine (org.achartengine), which no reachable registry serves: only what
 * QuickForecastActivity calls.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in the order they were added. */
public class XYMultipleSeriesDataset implements Serializable {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    public XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }

    /** The largest y of all series, or NaN when there is no point. */
    public double getMaxY() {
        double max = Double.NaN;
        for (XYSeries series : mSeries) {
            for (int i = 0; i < series.getItemCount(); i++) {
                if (Double.isNaN(max) || series.getY(i) > max) {
                    max = series.getY(i);
                }
            }
        }
        return max;
    }
}
