/*
 * Stand-in for AChartEngine (org.achartengine), which no reachable registry serves: only what
 * QuickForecastActivity calls.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points, in the order they were added. */
public class XYSeries implements Serializable {
    private final String mTitle;
    private final List<double[]> mPoints = new ArrayList<double[]>();

    public XYSeries(String title) {
        mTitle = title;
    }

    public void add(double x, double y) {
        mPoints.add(new double[] { x, y });
    }

    public String getTitle() {
        return mTitle;
    }

    public int getItemCount() {
        return mPoints.size();
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }

    /** The largest y, or -Double.MAX_VALUE when there is no point. */
    public double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double[] point : mPoints) {
            max = Math.max(max, point[1]);
        }
        return max;
    }
}
