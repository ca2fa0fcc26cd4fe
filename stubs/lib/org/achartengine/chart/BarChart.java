// Stand-in for achartengine (org.achartengine.chart.BarChart): the members this app calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Each point drawn as a bar from the baseline to its value, centred on its x, in its series'
 * colour. STACKED bars of several series at one x overlap, DEFAULT ones too (the app gives each
 * x its own series).
 */
public class BarChart extends XYChart {
    public enum Type {
        DEFAULT, STACKED
    }

    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    protected void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        float halfWidth = renderer.getBarWidth() > 0 ? renderer.getBarWidth() / 2 : 10;
        float baseline = getBaseline();
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toScreenX(series.getX(i));
            float y = toScreenY(series.getY(i));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(seriesRenderer.getColor());
            canvas.drawRect(x - halfWidth, Math.min(y, baseline), x + halfWidth, Math.max(y, baseline), paint);
            drawValue(canvas, seriesRenderer, series.getY(i), x, Math.min(y, baseline));
        }
    }
}
