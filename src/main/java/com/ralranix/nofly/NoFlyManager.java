/*
 * Holds the no-fly areas and the current user's whitelist, checks points and polygons against
 * them, and downloads both from the service. setUp must run first: until then store and api are
 * null, so nothing is loaded or saved and the downloaders throw. areas and whitelist are volatile
 * lists that are only ever replaced whole, under the object lock, so unsynchronized readers always
 * see a complete list. Each check first collects the whitelist entries active now and skips their
 * areas. Geometry is then compared in a planar SimpleProjection centred on the checked point or on
 * the polygon's first vertex.
 */
package com.ralranix.nofly;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.SimpleProjection;
import com.dorravia.support.geo.util.SphericalUtil;
import com.dorravia.support.math.jts.JtsHelper;
import com.ralranix.agri.common.executor.ProgressTask;
import com.ralranix.nofly.model.CheckResult;
import com.ralranix.nofly.model.NoFlyArea;
import com.ralranix.nofly.model.NoFlyProgress;
import com.ralranix.nofly.model.NoFlyWhite;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The no-fly areas on this device, the whitelist of the signed-in user (whitelistAccessId), the
 * checks against them and their downloads from the no-fly service.
 */
public class NoFlyManager {
    /** Areas farther than this from a point are not returned by findAreas. */
    private static final double FIND_RADIUS = 50000;

    /**
     * Null until setUp; every use checks for this, so without it changes stay in memory only.
     */
    private NoFlyStore store;
    private NoFlyApi api;
    private volatile int version;
    private volatile List<NoFlyArea> areas = Collections.emptyList();
    private volatile List<NoFlyWhite> whitelist = Collections.emptyList();
    /**
     * An empty id stands for no user; its whitelist file is still read and written.
     */
    private String whitelistAccessId = "";

    synchronized void setUp(File dir, String serviceUrl) {
        store = new NoFlyStore(dir);
        api = new NoFlyApi(serviceUrl);
    }

    /** Loads what was downloaded before. */
    synchronized void load() {
        // Before setUp nothing is loaded and the empty defaults remain.
        if (store == null) return;
        kotlin.Pair<Integer, List<NoFlyArea>> loaded = store.loadAreas();
        version = loaded.getFirst();
        areas = loaded.getSecond();
        // The whitelist is read for the access id current at load time.
        whitelist = store.loadWhitelist(whitelistAccessId);
    }

    public int getVersion() {
        return version;
    }

    public int getAreaCount() {
        return areas.size();
    }

    public List<NoFlyWhite> getWhitelist() {
        return whitelist;
    }

    public String getWhitelistAccessId() {
        return whitelistAccessId;
    }

    /** Switches to the whitelist stored for this user. */
    public synchronized void setWhitelistAccessId(String accessId) {
        // Null is treated as the empty id.
        String id = accessId == null ? "" : accessId;
        // Setting the same id again keeps the list in memory and does not reread the file.
        if (id.equals(whitelistAccessId)) return;
        whitelistAccessId = id;
        whitelist = store == null ? Collections.<NoFlyWhite>emptyList() : store.loadWhitelist(id);
    }

    /** Replaces the areas, as a download does. */
    public synchronized void setAreas(int version, List<NoFlyArea> areas) {
        this.version = version;
        // A copy is taken, so later changes to the caller's list do not reach the checks.
        this.areas = new ArrayList<>(areas);
        // Memory is updated first, then the file, so the next load returns this version.
        if (store != null) store.saveAreas(version, this.areas);
    }

    public synchronized void setWhitelist(List<NoFlyWhite> whitelist) {
        this.whitelist = new ArrayList<>(whitelist);
        if (store != null) store.saveWhitelist(whitelistAccessId, this.whitelist);
    }

    /** Ids of the areas that the whitelist lifts now. */
    private Set<Long> whiteIds() {
        // Whitelist dates are unix seconds and both ends are inclusive: an entry from 100 to 200
        // still counts at now = 200.
        long now = System.currentTimeMillis() / 1000;
        Set<Long> ids = new HashSet<>();
        for (NoFlyWhite white : whitelist) {
            // Several active entries for one area collapse to a single id in the set.
            if (white.getStartDate() <= now && now <= white.getEndDate()) ids.add(white.getAreaId());
        }
        return ids;
    }

    /** The areas within 50 km of the point, those the whitelist lifts marked isWhite. */
    public List<NoFlyArea> findAreas(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        Set<Long> white = whiteIds();
        List<NoFlyArea> result = new ArrayList<>();
        for (NoFlyArea area : areas) {
            // distanceTo gives 0 inside an area, so an area containing the point is always
            // returned; a circle of radius 500 m whose centre lies 300 m away counts as distance
            // 0.
            if (distanceTo(area, point) <= FIND_RADIUS) {
                // The flag is written onto the NoFlyArea objects held in areas, so it stays set
                // from the last call for that area.
                area.setWhite(white.contains(area.getId()));
                result.add(area);
            }
        }
        return result;
    }

    /** Safe when no area that the whitelist leaves in force holds the point. */
    public CheckResult checkPoint(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        Set<Long> white = whiteIds();
        List<NoFlyArea> hits = new ArrayList<>();
        for (NoFlyArea area : areas) {
            // An area with an active whitelist entry is never reported as a hit.
            if (white.contains(area.getId())) continue;
            if (area.getType() == NoFlyArea.TYPE_CIRCLE) {
                // Circles use the spherical distance to the centre; with radius 1000 m, a point
                // 999 m away is a hit.
                if (SphericalUtil.computeDistanceBetween(point, new LatLng(area.getLat(), area.getLng())) <= area.getRadius()) {
                    hits.add(area);
                }
            } else {
                // The projection is centred on the checked point, which is why the point is tested
                // below as Coordinate(0, 0).
                SimpleProjection projection = new SimpleProjection(point);
                Geometry polygon = toGeometry(projection, area);
                // toGeometry returns null for a polygon area with fewer than three points, so such
                // an area never hits; JTS contains does not count a point lying on the boundary.
                if (polygon != null && polygon.contains(JtsHelper.getGeometryFactory().createPoint(new Coordinate(0, 0)))) {
                    hits.add(area);
                }
            }
        }
        return new CheckResult(hits);
    }

    /** Safe when the polygon overlaps no area that the whitelist leaves in force. */
    public CheckResult checkPolygon(List<? extends ILatLng> points) {
        // Null or empty input yields an empty result.
        if (points == null || points.isEmpty()) return new CheckResult(Collections.<NoFlyArea>emptyList());
        // Every area is projected into the same plane as the checked polygon, so intersects
        // compares shapes in one coordinate system.
        SimpleProjection projection = new SimpleProjection(points.get(0));
        // One point becomes a JTS point and two points become a line, so these inputs are still
        // tested.
        Geometry polygon = toPolygon(projection, points);
        Set<Long> white = whiteIds();
        List<NoFlyArea> hits = new ArrayList<>();
        for (NoFlyArea area : areas) {
            if (white.contains(area.getId())) continue;
            Geometry geometry = toGeometry(projection, area);
            // JTS intersects also counts shapes that only touch at the boundary.
            if (geometry != null && geometry.intersects(polygon)) hits.add(area);
        }
        return new CheckResult(hits);
    }

    /** Downloads every page of areas and keeps them in place of the old ones. */
    public ProgressTask<NoFlyProgress, Integer> getAreaDownloader() {
        // The api is captured when the task is created, so a task made before NoFly.init fails
        // even if init runs later.
        final NoFlyApi api = this.api;
        return new ProgressTask<NoFlyProgress, Integer>() {
            @Override
            protected Integer onTaskRun() {
                if (api == null) throw new IllegalStateException("NoFly.init was not called");
                List<NoFlyArea> all = new ArrayList<>();
                NoFlyApi.AreaPage page = api.getAreas(1);
                // At least page 1 is fetched: if the service reports 0 pages, pages is 1 and the
                // loop below does not run.
                int pages = Math.max(page.getPages(), 1);
                all.addAll(page.getAreas());
                publishProgress(new NoFlyProgress(1, pages));
                // Pages are fetched in order; an exception on any page leaves the stored areas
                // untouched, because setAreas only runs after the last page.
                for (int i = 2; i <= pages; i++) {
                    all.addAll(api.getAreas(i).getAreas());
                    publishProgress(new NoFlyProgress(i, pages));
                }
                // The version comes from page 1 alone.
                setAreas(page.getVersion(), all);
                return all.size();
            }
        };
    }

    /** Downloads the whitelist of whitelistAccessId. */
    public ProgressTask<NoFlyProgress, Integer> getWhitelistDownloader() {
        final NoFlyApi api = this.api;
        // The access id is captured at creation, so the download is for the user current at that
        // moment.
        final String accessId = whitelistAccessId;
        return new ProgressTask<NoFlyProgress, Integer>() {
            @Override
            protected Integer onTaskRun() {
                if (api == null) throw new IllegalStateException("NoFly.init was not called");
                List<NoFlyWhite> list = api.getWhitelist(accessId);
                // The lock makes the id check and the replacement atomic against
                // setWhitelistAccessId: if the user changed during the download, the list is
                // dropped, though its size is still returned.
                synchronized (NoFlyManager.this) {
                    if (accessId.equals(whitelistAccessId)) setWhitelist(list);
                }
                return list.size();
            }
        };
    }

    /**
     * Metres from the point to the area, 0 when the point lies inside.
     */
    private static double distanceTo(NoFlyArea area, LatLng point) {
        // Circles, and any area without points, measure to the centre minus the radius, clamped at
        // 0: a radius of 800 m at a distance of 500 m gives 0.
        if (area.getType() == NoFlyArea.TYPE_CIRCLE || area.getPoints() == null || area.getPoints().isEmpty()) {
            return Math.max(0, SphericalUtil.computeDistanceBetween(point, new LatLng(area.getLat(), area.getLng())) - area.getRadius());
        }
        Geometry polygon = toGeometry(new SimpleProjection(point), area);
        // The projection is centred on the point, so origin containment means the point is inside
        // the polygon.
        if (polygon != null && polygon.contains(JtsHelper.getGeometryFactory().createPoint(new Coordinate(0, 0)))) return 0;
        double min = Double.MAX_VALUE;
        // Outside, the result is the spherical distance to the nearest listed vertex; this also
        // covers polygons with fewer than three points.
        for (LatLng p : area.getPoints()) min = Math.min(min, SphericalUtil.computeDistanceBetween(point, p));
        return min;
    }

    /**
     * The shape of an area in the given projection, or null when a polygon has fewer than three
     * points.
     */
    private static Geometry toGeometry(SimpleProjection projection, NoFlyArea area) {
        GeometryFactory factory = JtsHelper.getGeometryFactory();
        if (area.getType() == NoFlyArea.TYPE_CIRCLE) {
            com.dorravia.support.geo.Point c = projection.GeoPoint2Point(new LatLng(area.getLat(), area.getLng()));
            // The radius is applied in the projection's units, with 16 segments per quarter
            // circle.
            return factory.createPoint(new Coordinate(c.getX(), c.getY())).buffer(area.getRadius(), 16);
        }
        List<LatLng> points = area.getPoints();
        if (points == null || points.size() < 3) return null;
        return toPolygon(projection, points);
    }

    private static Geometry toPolygon(SimpleProjection projection, List<? extends ILatLng> points) {
        // One extra slot holds the closing coordinate of the ring.
        Coordinate[] coordinates = new Coordinate[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            com.dorravia.support.geo.Point p = projection.GeoPoint2Point(points.get(i));
            coordinates[i] = new Coordinate(p.getX(), p.getY());
        }
        // A JTS polygon ring must end on its first coordinate.
        coordinates[points.size()] = coordinates[0];
        // With one point, the closing copy would make a degenerate ring, so a single point is
        // returned instead.
        if (points.size() == 1) return JtsHelper.getGeometryFactory().createPoint(coordinates[0]);
        if (points.size() == 2) {
            // With two points, only the first two coordinates form the line and the closing copy
            // is left out.
            return JtsHelper.getGeometryFactory().createLineString(java.util.Arrays.copyOf(coordinates, 2));
        }
        // Three or more points give at least four coordinates, the minimum that createPolygon
        // accepts.
        return JtsHelper.getGeometryFactory().createPolygon(coordinates);
    }
}
