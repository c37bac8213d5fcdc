/*
 * Stand-in for AChartEngine (org.achartengine), which no reachable registry serves: a plain line
 * chart renderer for what QuickForecastActivity calls.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;
import java.util.Map;

/**
 * Draws the dataset with the renderer's settings: background, grid, axes with numeric Y labels and
 * the X text labels, the Y title, and one line per series in its renderer's colour.
 */
public class GraphicalView extends View {
    /**
     * Labels are fixed at five Y steps here, whereas AChartEngine takes the count from the
     * renderer's Y labels setting.
     */
    private static final int Y_STEPS = 5;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * AChartEngine's GraphicalView is built from a chart object; this stub takes the dataset and
     * renderer directly and does all the drawing itself.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = mRenderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawColor(mRenderer.getMarginsColor());
        if (mRenderer.isApplyBackgroundColor()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        double minX = bound(mRenderer.getXAxisMin(), 0, false);
        double maxX = bound(mRenderer.getXAxisMax(), 1, true);
        double minY = bound(mRenderer.getYAxisMin(), 0, false);
        double maxY = mRenderer.getYAxisMax();
        if (Double.isNaN(maxY) || maxY <= minY) {
            maxY = minY + 1;
        }
        Scale scale = new Scale(left, top, right, bottom, minX, maxX, minY, maxY);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setTextSize(mRenderer.getLabelsTextSize());
        for (int i = 0; i <= Y_STEPS; i++) {
            double value = minY + (maxY - minY) * i / Y_STEPS;
            float y = scale.y(value);
            if (mRenderer.isShowGrid()) {
                mPaint.setColor(mRenderer.getGridColor());
                canvas.drawLine(left, y, right, y, mPaint);
            }
            drawText(canvas, String.format(Locale.ENGLISH, "%.1f", value), left - 6, y, 0,
                    mRenderer.getYLabelsAlign());
        }
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            float x = scale.x(label.getKey());
            if (mRenderer.isShowGrid()) {
                mPaint.setColor(mRenderer.getGridColor());
                canvas.drawLine(x, top, x, bottom, mPaint);
            }
            drawText(canvas, label.getValue(), x, bottom + mRenderer.getLabelsTextSize(),
                    mRenderer.getXLabelsAngle(), mRenderer.getXLabelsAlign());
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mRenderer.getLabelsColor());
        canvas.drawLine(left, top, left, bottom, mPaint);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        mPaint.setTextSize(mRenderer.getAxisTitleTextSize());
        drawText(canvas, mRenderer.getYTitle(), mRenderer.getAxisTitleTextSize() * 0.8f, (top + bottom) / 2, -90,
                Paint.Align.CENTER);

        int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
        mPaint.setTextSize(mRenderer.getLegendTextSize());
        for (int s = 0; s < count; s++) {
            drawSeries(canvas, mDataset.getSeriesAt(s), mRenderer.getSeriesRendererAt(s), scale);
            // The legend: each series' title in its colour, spread over the top margin.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0f);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mDataset.getSeriesAt(s).getTitle(), left + (right - left) * s / count,
                    Math.max(mRenderer.getLegendTextSize(), top - 10), mPaint);
        }
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, Scale scale) {
        Path path = new Path();
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = scale.x(series.getX(i));
            float y = scale.y(series.getY(i));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(renderer.getColor());
        mPaint.setStrokeWidth(renderer.getLineWidth());
        canvas.drawPath(path, mPaint);
    }

    private void drawText(Canvas canvas, String text, float x, float y, float angle, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0f);
        mPaint.setColor(mRenderer.getLabelsColor());
        mPaint.setTextAlign(align);
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, mPaint);
        canvas.restore();
    }

    /** A set bound, or else the data's own X range (or the fallback when there is no point). */
    private double bound(double set, double fallback, boolean max) {
        if (!Double.isNaN(set)) {
            return set;
        }
        double result = Double.NaN;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i);
                if (Double.isNaN(result) || (max ? x > result : x < result)) {
                    result = x;
                }
            }
        }
        return Double.isNaN(result) ? fallback : result;
    }

    /** Maps chart values to pixels inside the margins. */
    private static final class Scale {
        final float left, top, right, bottom;
        final double minX, maxX, minY, maxY;

        Scale(float left, float top, float right, float bottom, double minX, double maxX, double minY, double maxY) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.minX = minX;
            this.maxX = maxX == minX ? minX + 1 : maxX;
            this.minY = minY;
            this.maxY = maxY;
        }

        float x(double value) {
            return (float) (left + (value - minX) / (maxX - minX) * (right - left));
        }

        float y(double value) {
            return (float) (bottom - (value - minY) / (maxY - minY) * (bottom - top));
        }
    }
}
