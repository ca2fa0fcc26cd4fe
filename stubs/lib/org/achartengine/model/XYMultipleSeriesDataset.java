// Stand-in for achartengine (org.achartengine.model.XYMultipleSeriesDataset): the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series one chart draws; the series at index i is drawn with the renderer's i-th series
 * renderer.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
