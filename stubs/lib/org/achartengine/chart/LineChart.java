// Stand-in for achartengine (org.achartengine.chart.LineChart): the drawing the app's line chart needs.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The points of each series joined by lines in its colour, with a circle at each point when its
 * point style is CIRCLE.
 */
public class LineChart extends XYChart {
    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(2);
        float lastX = 0, lastY = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toScreenX(series.getX(i));
            float y = toScreenY(series.getY(i));
            paint.setStyle(Paint.Style.STROKE);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, renderer.getPointSize(), paint);
            }
            drawValue(canvas, seriesRenderer, series.getY(i), x, y);
            lastX = x;
            lastY = y;
        }
    }
}
