/*
 * Holds one named profile of six integer settings, mapped to snake_case JSON keys through Gson's
 * SerializedName. Each setting starts with a default value. Because the class keeps its implicit
 * no-argument constructor, Gson runs these initializers, so a key missing from the JSON keeps its
 * default. isValid checks the loaded values, and toString prints them all.
 */
package com.ralranix.agri.operation.base.model.uav;

import com.google.gson.annotations.SerializedName;

/**
 * XSense Profile
 */
public class XSenseProfile {

    @SerializedName("name")
    private String name;

    @SerializedName("search_width")
    private int searchWidth = 15;

    @SerializedName("view_angle")
    private int viewAngle = 600;

    @SerializedName("upper_bound")
    private int upperBound = 5;

    @SerializedName("lower_bound")
    private int lowerBound = 3;

    @SerializedName("point_weight")
    private int pointWeight = 75;

    @SerializedName("damping_factor")
    private int dampingFactor = 980;

    /**
     * Returns false at the first of the six integer settings that is zero or negative. name is not
     * checked, so a null name still passes. With the defaults every value is positive and the
     * result is true.
     */
    public boolean isValid() {
        if (searchWidth <= 0) return false;
        if (viewAngle <= 0) return false;
        if (upperBound <= 0) return false;
        if (lowerBound <= 0) return false;
        if (pointWeight <= 0) return false;
        if (dampingFactor <= 0) return false;
        return true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSearchWidth() {
        return searchWidth;
    }

    public void setSearchWidth(int searchWidth) {
        this.searchWidth = searchWidth;
    }

    public int getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(int viewAngle) {
        this.viewAngle = viewAngle;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public int getPointWeight() {
        return pointWeight;
    }

    public void setPointWeight(int pointWeight) {
        this.pointWeight = pointWeight;
    }

    public int getDampingFactor() {
        return dampingFactor;
    }

    public void setDampingFactor(int dampingFactor) {
        this.dampingFactor = dampingFactor;
    }

    @Override
    public String toString() {
        // Leaves out the class name; a null name prints as null inside the quotes.
        return "{" +
                "name='" + name + '\'' +
                ", searchWidth=" + searchWidth +
                ", viewAngle=" + viewAngle +
                ", upperBound=" + upperBound +
                ", lowerBound=" + lowerBound +
                ", pointWeight=" + pointWeight +
                ", dampingFactor=" + dampingFactor +
                '}';
    }
}
