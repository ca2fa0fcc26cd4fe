// Stand-in for achartengine (org.achartengine.renderer.XYMultipleSeriesRenderer): the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * How a chart is drawn: its axes' ranges, colours and labels, its margins and background, its
 * bar width, and one XYSeriesRenderer a series.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    private boolean antialiasing = true;
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private int[] margins = {20, 30, 10, 20};
    /**
     * Stored only, since this stub's charts draw no axis titles. achartengine draws xTitle and
     * yTitle beside the axes at axisTitleTextSize.
     */
    private String xTitle = "";
    private String yTitle = "";
    private float yLabelsPadding;
    private float yLabelsVerticalPadding;
    /**
     * Stored only, since this stub's GraphicalView handles no touch. achartengine's view pans and
     * zooms the chart on touch when these flags are enabled.
     */
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float axisTitleTextSize = 12f;
    private float labelsTextSize = 10f;
    /**
     * No stub chart reads this, so no legend is ever drawn. achartengine draws a legend below the
     * chart when it is true.
     */
    private boolean showLegend = true;
    private boolean showGrid;
    private float pointSize = 3f;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int xAxisColor = Color.LTGRAY;
    private int yAxisColor = Color.LTGRAY;
    private int xLabels = 5;
    private float barWidth = -1;

    public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }
    public XYSeriesRenderer[] getSeriesRenderers() { return seriesRenderers.toArray(new XYSeriesRenderer[0]); }
    public int getSeriesRendererCount() { return seriesRenderers.size(); }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public TreeMap<Double, String> getXTextLabels() { return xTextLabels; }

    public boolean isAntialiasing() { return antialiasing; }
    public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
    public int getMarginsColor() { return marginsColor; }
    public void setMarginsColor(int color) { this.marginsColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { this.backgroundColor = color; }
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public String getXTitle() { return xTitle; }
    public void setXTitle(String title) { this.xTitle = title; }
    public String getYTitle() { return yTitle; }
    public void setYTitle(String title) { this.yTitle = title; }
    public float getYLabelsPadding() { return yLabelsPadding; }
    public void setYLabelsPadding(float padding) { this.yLabelsPadding = padding; }
    public float getYLabelsVerticalPadding() { return yLabelsVerticalPadding; }
    public void setYLabelsVerticalPadding(float padding) { this.yLabelsVerticalPadding = padding; }
    public boolean isPanEnabled() { return panEnabled; }
    public void setPanEnabled(boolean enabled) { this.panEnabled = enabled; }
    public boolean isZoomEnabled() { return zoomEnabled; }
    public void setZoomEnabled(boolean enabled) { this.zoomEnabled = enabled; }
    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
    public void setXLabelsAlign(Paint.Align align) { this.xLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { this.yLabelsAlign = align; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public void setAxisTitleTextSize(float size) { this.axisTitleTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { this.labelsTextSize = size; }
    public boolean isShowLegend() { return showLegend; }
    public void setShowLegend(boolean showLegend) { this.showLegend = showLegend; }
    public boolean isShowGrid() { return showGrid; }
    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; }
    public float getPointSize() { return pointSize; }
    public void setPointSize(float size) { this.pointSize = size; }
    public double getXAxisMin() { return xAxisMin; }
    public void setXAxisMin(double min) { this.xAxisMin = min; }
    public double getXAxisMax() { return xAxisMax; }
    public void setXAxisMax(double max) { this.xAxisMax = max; }
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMin(double min) { this.yAxisMin = min; }
    public double getYAxisMax() { return yAxisMax; }
    public void setYAxisMax(double max) { this.yAxisMax = max; }
    public int getXAxisColor() { return xAxisColor; }
    public void setXAxisColor(int color) { this.xAxisColor = color; }
    public int getYAxisColor() { return yAxisColor; }
    public void setYAxisColor(int color) { this.yAxisColor = color; }
    public int getXLabels() { return xLabels; }
    public void setXLabels(int count) { this.xLabels = count; }
    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float width) { this.barWidth = width; }
}
