// Stand-in for achartengine (org.achartengine.renderer.XYSeriesRenderer): the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

import java.text.NumberFormat;

/**
 * How one series is drawn: its colour, its point marks, and whether its values are written by
 * its points (in which format, size and alignment).
 */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean fillPoints;
    private boolean displayChartValues;
    /**
     * Stored only, since this stub draws no legend. achartengine leaves the series out of its
     * legend when this is false.
     */
    private boolean showLegendItem = true;
    private NumberFormat chartValuesFormat;
    private Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
    private float chartValuesTextSize = 10f;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public PointStyle getPointStyle() { return pointStyle; }
    public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
    public boolean isFillPoints() { return fillPoints; }
    public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
    public boolean isDisplayChartValues() { return displayChartValues; }
    public void setDisplayChartValues(boolean display) { this.displayChartValues = display; }
    public boolean isShowLegendItem() { return showLegendItem; }
    public void setShowLegendItem(boolean showLegendItem) { this.showLegendItem = showLegendItem; }
    public NumberFormat getChartValuesFormat() { return chartValuesFormat; }
    public void setChartValuesFormat(NumberFormat format) { this.chartValuesFormat = format; }
    public Paint.Align getChartValuesTextAlign() { return chartValuesTextAlign; }
    public void setChartValuesTextAlign(Paint.Align align) { this.chartValuesTextAlign = align; }
    public float getChartValuesTextSize() { return chartValuesTextSize; }
    public void setChartValuesTextSize(float size) { this.chartValuesTextSize = size; }
}
