// Stand-in for achartengine (org.achartengine.GraphicalView): the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.XYChart;

/**
 * The view that shows a chart; invalidate() redraws it from its dataset as it stands.
 */
public class GraphicalView extends View {
    private final XYChart chart;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, getWidth(), getHeight());
    }
}
