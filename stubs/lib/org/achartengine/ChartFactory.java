// Stand-in for achartengine (org.achartengine.ChartFactory): the members this app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds the views of bar and line charts.
 */
public final class ChartFactory {
    private ChartFactory() {
    }

    /**
     * Unlike achartengine, whose factories throw IllegalArgumentException when the dataset or
     * renderer is null or their series counts differ, both methods here build the view unchecked.
     */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, new LineChart(dataset, renderer));
    }
}
