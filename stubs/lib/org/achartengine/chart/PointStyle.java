// Stand-in for achartengine (org.achartengine.chart.PointStyle): the members this app calls.
package org.achartengine.chart;

/**
 * The mark drawn at each point of a line series.
 */
public enum PointStyle {
    POINT, CIRCLE
}
