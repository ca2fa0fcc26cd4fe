/*
 * Mutable camera state. The copy constructor builds a new LatLng from the other's target, so the
 * copy and the original do not share that target object. setTarget stores the given object itself.
 */
package com.ralranix.agri.map.core.model;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;

/**
 * Where the camera looks: its target and zoom level.
 */
public class CameraPosition {
    private ILatLng target = new LatLng(0.0, 0.0);
    /**
     * Defaults to 0.0, as the target defaults to (0, 0).
     */
    private double zoom;

    public CameraPosition() {
    }

    public CameraPosition(CameraPosition position) {
        this.target = new LatLng(position.target);
        this.zoom = position.zoom;
    }

    public ILatLng getTarget() {
        return target;
    }

    public void setTarget(ILatLng target) {
        this.target = target;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition(target=" + target + ", zoom=" + zoom + ")";
    }
}
