/*
 * Keeps only the two latest points, because addPoint drops the oldest once two are held.
 * getAltitudeDifferent gives the newest altitude minus the previous one, e.g. 12.5 then 15.0 gives
 * 2.5, and 0 while fewer than two exist.
 */
package com.ralranix.agri.mapping.model;

import com.dorravia.support.geo.ILatLngAlt;

import java.util.ArrayList;
import java.util.List;

public class HistoryPoint {
    private List<ILatLngAlt> mHistoryPoints = new ArrayList<>();

    public List<ILatLngAlt> getHistoryPoints() {
        return mHistoryPoints;
    }

    public void addPoint(ILatLngAlt point) {
        if (mHistoryPoints.size() == 2) {
            mHistoryPoints.remove(0);
        }
        mHistoryPoints.add(point);
    }

    public double getAltitudeDifferent() {
        if (mHistoryPoints.size() == 2) {
            return mHistoryPoints.get(1).getAltitude() - mHistoryPoints.get(0).getAltitude();
        }else {
            return 0.0d;
        }

    }
}
