package com.ralranix.agri.operation.component.route.builder;

import android.util.Log;

import com.dorravia.support.geo.LatLngAlt;
import com.dorravia.support.geo.SimpleProjection;
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.RouteBuilderParams;
import com.ralranix.agri.operation.component.route.model.Route;
import com.ralranix.agri.operation.component.route.model.WayPoint;

import java.util.List;

/**
 * Base of the route builders: the take-off point, the local projection, the flight time one
 * battery allows and the planning parameters that every builder reads.
 */
public abstract class AbstractRouteBuilder<T extends Route<?>> {

    private SimpleProjection mProjection;

    private LatLngAlt mTakeOffPoint = new LatLngAlt();

    /**
     * Flight time in seconds that the UAV can fly on its battery; 0 means no limit is known.
     */
    private long mMaxFlightTime = 0;

    private RouteBuilderParams mParams = new RouteBuilderParams();

    /**
     * The highest flight height (m) the UAV allows in RTK mode, as the planning screen hands it in.
     */
    private double mMaxRTKHeight = 0;

    public abstract T build();

    public SimpleProjection getProjection() {
        return mProjection;
    }

    public void setProjection(SimpleProjection projection) {
        mProjection = projection;
    }

    public LatLngAlt getTakeOffPoint() {
        return mTakeOffPoint;
    }

    public void setTakeOffPoint(LatLngAlt takeOffPoint) {
        mTakeOffPoint = takeOffPoint;
    }

    public void setTakeOffPoint(double latitude, double longitude, double altitude) {
        mTakeOffPoint = new LatLngAlt(latitude, longitude, altitude);
    }

    public long getMaxFlightTime() {
        return mMaxFlightTime;
    }

    public void setMaxFlightTime(long maxFlightTime) {
        mMaxFlightTime = maxFlightTime;
    }

    public double getMaxRTKHeight() {
        return mMaxRTKHeight;
    }

    public void setMaxRTKHeight(double maxRTKHeight) {
        mMaxRTKHeight = maxRTKHeight;
    }

    public RouteBuilderParams getParams() {
        return mParams;
    }

    public void setParams(RouteBuilderParams params) {
        mParams = params;
    }

    /**
     * Checks an estimated flight time (seconds) against what one battery allows. The builders
     * store the answer as bit 1 of build_state, which is RouteBuildState.BUILD_STATE_FAIL_IMPOSSIBLE
     * and shown as the "impossible" warning, so it is true when the route can NOT be finished in
     * one flight. Without a known limit every route can be finished.
     */
    protected boolean canFinish(double time) {
        return mMaxFlightTime > 0 && time > mMaxFlightTime;
    }

    protected void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    /**
     * Numbers the waypoints in order, marks each with the land it belongs to and records one
     * section for the land: from the first work point to the point before the first go-home point.
     */
    protected void supplyWayPointDetail(Route<?> route, long landId) {
        List<WayPoint> wayPoints = route.getWayPoints();
        int startIndex = -1;
        int goHomeIndex = -1;
        for (int i = 0; i < wayPoints.size(); i++) {
            WayPoint wp = wayPoints.get(i);
            wp.setIndex(i);
            wp.setRef_land(landId);
            if (startIndex == -1 && wp.isRefType(WayPoint.Companion.getREF_TYPE_FLAG_WORK())) {
                startIndex = i;
            }
            if (goHomeIndex == -1 && wp.isRefType(WayPoint.Companion.getREF_TYPE_FLAG_GOHOME())) {
                goHomeIndex = i;
            }
        }
        if (startIndex == -1) {
            startIndex = 0;
        }
        int endIndex = goHomeIndex > 0 ? goHomeIndex - 1 : wayPoints.size() - 1;

        Route.RouteSection section = new Route.RouteSection();
        section.setId(0);
        section.setGuid(route.getGuid());
        section.setLandId(landId);
        section.setLandGuid(route.getLandUid());
        section.setIndexOfWayPoint(startIndex);
        section.setWayPointCount(Math.max(endIndex - startIndex + 1, 0));
        route.getSections().clear();
        route.getSections().add(section);
    }
}
