/*
 * Stand-in for AChartEngine (org.achartengine), which no reachable registry serves: only what
 * QuickForecastActivity calls.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    private ChartFactory() {
    }

    /** A view that draws each series of the dataset as a line. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        renderer.setDataset(dataset);
        return new GraphicalView(context, dataset, renderer);
    }
}
