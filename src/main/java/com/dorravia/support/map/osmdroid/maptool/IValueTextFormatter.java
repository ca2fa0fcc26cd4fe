/*
 * Turns the tool's distance and area values into display text.
 */
package com.dorravia.support.map.osmdroid.maptool;

public interface IValueTextFormatter {
    String formatDistance(double distance);

    String formatAreaSize(double areaSize);
}
