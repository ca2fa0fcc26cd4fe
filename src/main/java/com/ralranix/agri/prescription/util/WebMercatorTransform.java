/*
 * Converts coordinates between longitude/latitude degrees and spherical Web Mercator metres, in
 * both directions. The single-Coordinate methods hold the formulas, and the array overloads apply
 * those formulas element by element. The Geometry overloads take coordinates out of a JTS Point,
 * LineString or Polygon, convert them through the other overloads, and build a new geometry with a
 * fresh GeometryFactory. No state is shared, and each method builds new objects instead of
 * changing its input.
 */
package com.ralranix.agri.prescription.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

public class WebMercatorTransform
{
	/**
	 * <p>
	 * 坐标经纬度转WebMercator坐标
	 * </p>
	 *
	 * @param oLonlatCoord
	 *            原始经纬度坐标
	 * @return WebMercator坐标
	 *
	 */
	public static Coordinate lonlat2WebMercator(Coordinate oLonlatCoord)
	{
		// Longitude scales linearly so that 180 degrees maps to 20037508.34; for example, 90
		// degrees gives 10018754.17. Only x and y are carried over, so z of the new Coordinate is
		// NaN.
		double x = oLonlatCoord.x * 20037508.34 / 180;
		// Latitude goes through ln(tan(45° + lat/2)), converted to degrees and then scaled like x.
		// At latitude 0, tan(π/4) is 1, so y is 0. Near the poles y grows very large, and at -90
		// the log of 0 gives negative infinity.
		double y = Math.log(Math.tan((90 + oLonlatCoord.y) * Math.PI / 360))
				/ (Math.PI / 180);
		y = y * 20037508.34 / 180;
		return new Coordinate(x, y);
	}

	/**
	 *
	 * <p>
	 * WebMercator坐标转经纬度坐标
	 * </p>
	 *
	 * @param oWebMercatorCoord
	 *            原始WebMercator坐标
	 * @return 经纬度坐标
	 *
	 */
	public static Coordinate mercator2Lonlat(Coordinate oWebMercatorCoord)
	{
		// Undoes the linear scaling, so x 10018754.17 gives back 90 degrees. y gets the same
		// scaling, but only as an intermediate value.
		double x = oWebMercatorCoord.x / 20037508.34 * 180;
		double y = oWebMercatorCoord.y / 20037508.34 * 180;
		// Inverts the latitude formula with 2·atan(e^y) − π/2 and converts radians to degrees. For
		// y 0: exp gives 1, atan(1) is π/4, so the latitude is 0.
		y = 180 / Math.PI * (2 * Math.atan(Math.exp(y * Math.PI / 180))
				- Math.PI / 2);
		return new Coordinate(x, y);
	}

	/**
	 *
	 * <p>
	 * 经纬度坐标转换为webMercator坐标
	 * </p>
	 *
	 * @param oLonlatCoordinates
	 *            经纬度坐标数组
	 * @return webMercator坐标数组
	 *
	 */
	public static Coordinate[] lonlat2WebMercator(
			Coordinate[] oLonlatCoordinates)
	{
		// A null array returns null instead of throwing, and an empty array returns an empty
		// array. A null element throws NullPointerException when its x is read.
		if (oLonlatCoordinates == null)
		{
			return null;
		}

		Coordinate[] oResultCoord = new Coordinate[oLonlatCoordinates.length];

		for (int i = 0; i < oLonlatCoordinates.length; i++)
		{
			oResultCoord[i] = lonlat2WebMercator(oLonlatCoordinates[i]);
		}
		return oResultCoord;
	}

	/**
	 *
	 * <p>
	 * 将webMercator坐标数组转为经纬度坐标数组
	 * </p>
	 *
	 * @param oWebMercatorCoords
	 *            webMercator坐标数组
	 * @return 经纬度坐标数组
	 *
	 */
	public static Coordinate[] mercator2Lonlat(
			Coordinate[] oWebMercatorCoords)
	{
		if (oWebMercatorCoords == null)
		{
			return null;
		}

		Coordinate[] oResultCoord = new Coordinate[oWebMercatorCoords.length];

		for (int i = 0; i < oWebMercatorCoords.length; i++)
		{
			oResultCoord[i] = mercator2Lonlat(oWebMercatorCoords[i]);
		}
		return oResultCoord;
	}

	/**
	 *
	 * <p>
	 * 将几何对象所有点由经纬度转为webMercator坐标
	 * </p>
	 *
	 * @param oGeometry
	 *            几何对象
	 * @return Geometry 几何对象
	 *
	 */
	public static Geometry lonlat2WebMercator(Geometry oGeometry)
	{
		// LinearRing is a subclass of LineString, so a ring passed in takes the LineString branch
		// and comes back as a plain LineString. Each branch builds a new default factory, so the
		// input's SRID is not carried over.
		if (oGeometry instanceof Point)
		{
			Coordinate webMercator = lonlat2WebMercator(oGeometry.getCoordinate());
			GeometryFactory factory = new GeometryFactory();
			return factory.createPoint(webMercator);
		}
		else if (oGeometry instanceof LineString)
		{
			Coordinate[] webMercator = lonlat2WebMercator(oGeometry.getCoordinates());
			GeometryFactory factory = new GeometryFactory();
			return factory.createLineString(webMercator);
		}
		else if (oGeometry instanceof Polygon)
		{
			// The shell and each hole are converted one ring at a time, keeping hole order. Each
			// point maps the same way, so a ring's first and last points stay equal and
			// createLinearRing still receives a closed ring.
			Polygon polygon = (Polygon) oGeometry;
			GeometryFactory factory = new GeometryFactory();
			LinearRing shell = factory.createLinearRing(lonlat2WebMercator(polygon.getExteriorRing().getCoordinates()));
			LinearRing[] holes = new LinearRing[polygon.getNumInteriorRing()];
			for (int i = 0; i < holes.length; i++)
			{
				holes[i] = factory.createLinearRing(lonlat2WebMercator(polygon.getInteriorRingN(i).getCoordinates()));
			}
			return factory.createPolygon(shell, holes);
		}
		// Any other type, including multi-geometries, geometry collections and null, returns null.
		return null;
	}

	/**
	 *
	 * <p>
	 * 将几何对象由webMercator坐标转到经纬度坐标
	 * </p>
	 *
	 * @param oGeometry
	 *            几何对象
	 * @return Geometry 几何对象
	 *
	 */
	public static Geometry mercator2Lonlat(Geometry oGeometry)
	{
		// Mirrors lonlat2WebMercator(Geometry) with the inverse formulas, with the same
		// LinearRing, SRID and unsupported-type behavior.
		if (oGeometry instanceof Point)
		{
			Coordinate lonlat = mercator2Lonlat(oGeometry.getCoordinate());
			GeometryFactory factory = new GeometryFactory();
			return factory.createPoint(lonlat);
		}
		else if (oGeometry instanceof LineString)
		{
			Coordinate[] lonlat = mercator2Lonlat(oGeometry.getCoordinates());
			GeometryFactory factory = new GeometryFactory();
			return factory.createLineString(lonlat);
		}
		else if (oGeometry instanceof Polygon)
		{
			Polygon polygon = (Polygon) oGeometry;
			GeometryFactory factory = new GeometryFactory();
			LinearRing shell = factory.createLinearRing(mercator2Lonlat(polygon.getExteriorRing().getCoordinates()));
			LinearRing[] holes = new LinearRing[polygon.getNumInteriorRing()];
			for (int i = 0; i < holes.length; i++)
			{
				holes[i] = factory.createLinearRing(mercator2Lonlat(polygon.getInteriorRingN(i).getCoordinates()));
			}
			return factory.createPolygon(shell, holes);
		}
		return null;
	}
}
