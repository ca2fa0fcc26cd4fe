// Stand-in for achartengine (org.achartengine.chart.XYChart): the drawing the app's charts need.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws a dataset on axes: the margins and background, the axes, the y labels, the x labels
 * (the text labels, else xLabels numbers), the grid, then each series by drawSeries. An axis
 * range the renderer leaves unset is taken from the data.
 */
public abstract class XYChart {
    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    protected final Paint paint = new Paint();
    private double minX, maxX, minY, maxY;
    private float left, top, right, bottom;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Draws no chart title, axis titles or legend, and reads no pan or zoom setting. achartengine
     * draws the axis titles, and draws a legend when showLegend is set. Its draw also takes the
     * origin and a Paint, which this stub's draw does not.
     */
    public void draw(Canvas canvas, int width, int height) {
        paint.setAntiAlias(renderer.isAntialiasing());
        int[] margins = renderer.getMargins();
        left = margins[1];
        top = margins[0];
        right = width - margins[3];
        bottom = height - margins[2];
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(renderer.getBackgroundColor());
        canvas.drawRect(left, top, right, bottom, paint);
        computeRanges();
        drawAxes(canvas);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            // This stub reuses series renderers by index modulo their count when there are fewer
            // of them than series. achartengine pairs series i with renderer i only, and its
            // ChartFactory rejects unequal counts.
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i % Math.max(1, renderer.getSeriesRendererCount()));
            drawSeries(canvas, series, seriesRenderer);
        }
    }

    protected abstract void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer);

    private void computeRanges() {
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
        double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            for (int j = 0; j < series.getItemCount(); j++) {
                dataMinX = Math.min(dataMinX, series.getX(j));
                dataMaxX = Math.max(dataMaxX, series.getX(j));
                dataMinY = Math.min(dataMinY, series.getY(j));
                dataMaxY = Math.max(dataMaxY, series.getY(j));
            }
        }
        if (dataMinX > dataMaxX) {
            dataMinX = 0;
            dataMaxX = 1;
            dataMinY = 0;
            dataMaxY = 1;
        }
        minX = Double.isNaN(renderer.getXAxisMin()) ? dataMinX : renderer.getXAxisMin();
        maxX = Double.isNaN(renderer.getXAxisMax()) ? dataMaxX : renderer.getXAxisMax();
        minY = Double.isNaN(renderer.getYAxisMin()) ? dataMinY : renderer.getYAxisMin();
        maxY = Double.isNaN(renderer.getYAxisMax()) ? dataMaxY : renderer.getYAxisMax();
        if (maxX == minX) maxX = minX + 1;
        if (maxY == minY) maxY = minY + 1;
    }

    protected float toScreenX(double x) {
        return (float) (left + (x - minX) / (maxX - minX) * (right - left));
    }

    protected float toScreenY(double y) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }

    protected float getBaseline() {
        return toScreenY(Math.max(minY, Math.min(maxY, 0 < minY ? minY : 0)));
    }

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(1);
        paint.setTextSize(renderer.getLabelsTextSize());
        for (int i = 0; i <= 4; i++) {
            double value = minY + (maxY - minY) * i / 4;
            float y = toScreenY(value);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getYAxisColor() & 0x40FFFFFF);
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(renderer.getYAxisColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            canvas.drawText(format(value), left - renderer.getYLabelsPadding(),
                    y - renderer.getYLabelsVerticalPadding(), paint);
        }
        paint.setTextAlign(renderer.getXLabelsAlign());
        float labelY = bottom + renderer.getLabelsTextSize() + 4;
        paint.setColor(renderer.getXAxisColor());
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), toScreenX(label.getKey()), labelY, paint);
        }
        int count = renderer.getXLabels();
        for (int i = 0; count > 0 && i <= count; i++) {
            double value = minX + (maxX - minX) * i / count;
            canvas.drawText(format(value), toScreenX(value), labelY, paint);
        }
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(left, top, left, bottom, paint);
    }

    protected void drawValue(Canvas canvas, XYSeriesRenderer seriesRenderer, double value, float x, float y) {
        if (!seriesRenderer.isDisplayChartValues()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(seriesRenderer.getColor());
        paint.setTextSize(seriesRenderer.getChartValuesTextSize());
        paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
        String text = seriesRenderer.getChartValuesFormat() != null
                ? seriesRenderer.getChartValuesFormat().format(value) : format(value);
        canvas.drawText(text, x, y - 4, paint);
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
    }
}
