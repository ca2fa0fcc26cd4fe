package com.a2.dorravia.comm_base.model.route;

import com.dorravia.support.geo.LatLngAlt;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a vector (free) route: its points in flying order.
 */
public class VectorSection {
    private List<LatLngAlt> points = new ArrayList<>();

    public List<LatLngAlt> getPoints() {
        return points;
    }

    public void setPoints(List<LatLngAlt> points) {
        this.points = points;
    }
}
