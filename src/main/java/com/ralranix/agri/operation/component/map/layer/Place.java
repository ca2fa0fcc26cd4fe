/*
 * Mutable pairing of a display name with an ILatLng position.
 */
package com.ralranix.agri.operation.component.map.layer;

import com.dorravia.support.geo.ILatLng;

public class Place {
    private String name;
    private ILatLng location;

    public Place(String name, ILatLng location) {
        this.name = name;
        this.location = location;
    }


    /**
     * Leaves both fields null until the setters are called.
     */
    public Place() {

    }

    /**
     * Converting a place to text yields only its bare name, or null when it was never set.
     */
    @Override
    public String toString() {
        return name;
    }

    public ILatLng getLocation() {
        return location;
    }

    public void setLocation(ILatLng location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
