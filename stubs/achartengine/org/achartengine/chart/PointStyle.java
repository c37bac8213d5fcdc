/*
 * Stand-in for AChartEngine (org.achartengine), which no reachable registry serves: only what
 * QuickForecastActivity calls.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND, TRIANGLE, SQUARE
}
