/*
 * A manual driver that parses WKT fixtures into JTS geometry, runs path builders on them and
 * prints their logs and results to standard output. main runs only the outer obstacle-avoidance
 * scenario. Each path scenario sets up an AvoidObstaclePathBuilder through chained setters,
 * switches on its static DEBUG flag, and computes paths from a crossing line. It then prints all
 * paths as one MultiLineString, followed by a label for each path derived from its user data.
 * Exceptions, including WKT parse errors, are caught and printed, so a failing scenario does not
 * propagate.
 */
package com.ralranix.agri.algorithm.path;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmTest {

    /**
     * The reader and the factory share this default floating precision model, so parsed fixtures
     * and the printed MultiLineString use the same one.
     */
    private static final PrecisionModel precision = new PrecisionModel();
    private static final GeometryFactory factory = new GeometryFactory(precision);
    private static final WKTReader reader = new WKTReader(factory);

    public static void main(String[] args) {
        testAvoidObstaclePathOutter();
    }

    private static void testAvoidObstaclePathOutter() {
        try {
            // Interpolating along this line, it passes x≈545–596 while y goes from 510 to 670,
            // crossing obstacle2. At y=900 it is at x≈669, inside the boundary's notch with tip
            // (500,900), so it leaves and re-enters the field.
            LineString across = (LineString) reader.read("LINESTRING (520 430, 1000 1940)");
            Polygon boundary = (Polygon) reader.read("POLYGON ((-800 500, -500 1800, 1500 1800, 1400 1200, 500 900," +
                    " 1200 700, 1200 300, -800 500))");
            List<Polygon> obstacles = new ArrayList<>();
            Polygon obstacle1 = (Polygon) reader.read("POLYGON ((740 1520, 630 1330, 760 1210, 900 1370, 870 1490, 740 1520))");
            obstacles.add(obstacle1);
            Polygon obstacle2 = (Polygon) reader.read("POLYGON ((510 670, 660 670, 660 510, 510 510, 510 670))");
            obstacles.add(obstacle2);
            // DEBUG is set through the class, so it is static and applies to every builder
            // instance, not only this one.
            AvoidObstaclePathBuilder.DEBUG = true;
            List<LineString> paths = new AvoidObstaclePathBuilder()
                    .setObstacleOffset(1.5)
                    .setObstacles(obstacles)
                    .setBoundaryOffset(1.5)
                    .setBoundary(boundary)
                    .setLogListener(new LogListener() {
                        @Override
                        public void onLog(String title, String msg) {
                            System.out.println();
                            System.out.println(title);
                            System.out.println(msg);
                        }
                    })
                    .computeAcross(across);
            System.out.println();
            System.out.println("计算结果");
            // Joining the paths lets the whole result print as a single WKT string; an empty list
            // prints as an empty MultiLineString.
            MultiLineString multiLineString = factory.createMultiLineString(paths.toArray(new LineString[0]));
            System.out.println(multiLineString);
            System.out.println("线段属性");
            for (int i = 0; i < paths.size(); i++) {
                LineString geometry = paths.get(i);
                String type = "[无]";
                // Integer user data 1 labels a path as normal and 2 as obstacle-avoiding; null,
                // non-Integer or other values keep the "none" label.
                Object userData = geometry.getUserData();
                if (userData != null && userData instanceof Integer) {
                    int tt = (Integer) userData;
                    switch (tt) {
                        case 1:
                            type = "[正常]";
                            break;
                        case 2:
                            type = "[避障]";
                            break;
                    }
                }
                System.out.println(type + " " + paths.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses compute rather than computeAcross, with offsets of 5.0. The boundary edge at x=500 has
     * an inward notch with tip (600,200). At x=595 the crossing line lies inside that notch for
     * y≈197.6–202.6 and passes through obstacle1, which spans x 580–630.
     */
    private static void testAvoidObstaclePathBuilder() {
        try {
            LineString across = (LineString) reader.read("LINESTRING (595 105, 595 495)");
            Polygon boundary = (Polygon) reader.read("POLYGON ((500 500, 900 500, 900 100, 500 100, 500 152, 600 200, 500" +
                    " 251, 500 500))");
            List<Polygon> obstacles = new ArrayList<>();
            Polygon obstacle1 = (Polygon) reader.read("POLYGON ((580 400, 630 400, 630 350, 580 350, 580 400))");
            obstacles.add(obstacle1);
            Polygon obstacle2 = (Polygon) reader.read("POLYGON  ((700 300, 750 300, 750 250, 700 250, 700 300))");
            obstacles.add(obstacle2);
            Polygon obstacle3 = (Polygon) reader.read("POLYGON ((800 200, 850 200, 850 150, 800 150, 800 200))");
            obstacles.add(obstacle3);
            AvoidObstaclePathBuilder.DEBUG = true;
            List<LineString> paths = new AvoidObstaclePathBuilder()
                    .setObstacleOffset(5.0)
                    .setObstacles(obstacles)
                    .setBoundaryOffset(5.0)
                    .setBoundary(boundary)
                    .setLogListener(new LogListener() {
                        @Override
                        public void onLog(String title, String msg) {
                            System.out.println();
                            System.out.println(title);
                            System.out.println(msg);
                        }
                    })
                    .compute(across);
            System.out.println();
            System.out.println("计算结果");
            MultiLineString multiLineString = factory.createMultiLineString(paths.toArray(new LineString[0]));
            System.out.println(multiLineString);
            System.out.println("线段属性");
            for (int i = 0; i < paths.size(); i++) {
                LineString geometry = paths.get(i);
                String type = "[无]";
                Object userData = geometry.getUserData();
                if (userData != null && userData instanceof Integer) {
                    int tt = (Integer) userData;
                    switch (tt) {
                        case 1:
                            type = "[正常]";
                            break;
                        case 2:
                            type = "[避障]";
                            break;
                    }
                }
                System.out.println(type + " " + paths.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds translation lines inside an irregular boundary from a horizontal base line at y=300.
     * The value returned by compute is not kept, so this scenario prints output only through a
     * stack trace.
     */
    private static void testTranslationLineGroupBuilder() {
        try {
            Polygon boundary = (Polygon) reader.read("POLYGON ((594 476, " +
                    "350 240, " +
                    "510 130, " +
                    "680 220, " +
                    "650 90, " +
                    "880 160, " +
                    "970 410, " +
                    "960 410, " +
                    "594 476))");
            LineString base = (LineString) reader.read("LINESTRING (400 300, 970 300)");
            TranslationLineGroupBuilder builder = new TranslationLineGroupBuilder();
            builder.setBoundary(boundary);
            builder.setBoundaryOffset(5);
            builder.setWidthOffset(15);
            // compute takes a LineSegment, so the two-point WKT line is rebuilt from its first and
            // second coordinates.
            LineSegment vertical = new LineSegment(base.getCoordinateN(0), base.getCoordinateN(1));
            builder.compute(vertical);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
