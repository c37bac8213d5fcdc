/*
 * Stand-in for AChartEngine (org.achartengine), which no reachable registry serves: only what
 * QuickForecastActivity calls.
 */
package org.achartengine.renderer;

import java.io.Serializable;

/** How one series is drawn: its line colour and width. */
public class XYSeriesRenderer implements Serializable {
    private int mColor = 0xFF0000FF;
    private float mLineWidth = 1f;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
