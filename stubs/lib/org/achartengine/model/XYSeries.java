// Stand-in for achartengine (org.achartengine.model.XYSeries): the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled series of (x, y) points, in the order they were added.
 */
public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
