/*
 * Draws the measurement onto the map: a translucent fill of the polygon formed by the points, and
 * a solid segment between each consecutive pair labelled with its length. It also draws a dashed
 * closing segment from the last point back to the first, with its own label, and a ringed marker
 * on every point. Points come from the GeoPointList given to setDataSource and are projected to
 * screen pixels on each draw. The crosshair at the map centre is drawn separately in alwaysDraw.
 * One Paint and the scratch Point and LatLng objects are shared by all drawing steps, so each step
 * sets the paint state it needs.
 */
package com.dorravia.support.map.osmdroid.maptool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.dorravia.support.geo.ILatLng;
import com.dorravia.support.geo.LatLng;
import com.dorravia.support.geo.util.SphericalUtil;

import java.text.DecimalFormat;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public class MeasureMapOverlay extends BaseMapToolOverlay {
    private GeoPointList mDataSource;
    /**
     * Scratch screen points, reused on every draw instead of being allocated per segment.
     */
    private Point mPointA = new Point();
    private Point mPointB = new Point();
    private Point mPointCenter = new Point();
    /**
     * Scratch coordinates passed to SphericalUtil, overwritten for each segment.
     */
    private ILatLng mTmpPointA = new LatLng(0, 0);
    private ILatLng mTmpPointB = new LatLng(0, 0);

    private Paint mPaint = new Paint();
    private Path mAreaPath = new Path();

    private boolean mAreaVisible = true;

    public MeasureMapOverlay() {
        mPaint.setAntiAlias(true);
    }

    @Override
    public void bufferDraw(Canvas canvas, MapView mapView) {
        Projection projection = mapView.getProjection();
        // With no data source nothing is drawn here, though alwaysDraw still draws the crosshair.
        if (mDataSource == null) {
            return;
        }

        if (isAreaVisible()) {
            mPaint.setColor(0x40000000);
            mPaint.setStyle(Paint.Style.FILL);
            // rewind clears the previous frame's path. The path is left open, and a FILL draw
            // fills it as if closed, so with one or two points no visible area is filled.
            mAreaPath.rewind();

            for (int index = 0; index < mDataSource.size(); index++) {
                projection.toPixels(mDataSource.get(index), mPointA);
                if (index == 0) {
                    mAreaPath.moveTo(mPointA.x, mPointA.y);
                } else {
                    mAreaPath.lineTo(mPointA.x, mPointA.y);
                }
            }

            canvas.drawPath(mAreaPath, mPaint);
        }

        GeoPoint lastGeoPoint = null;
        GeoPoint geoPoint;
        double len;
        float dx, dy;
        // Drawn after the fill so lines and labels sit on top of it; the markers come last and
        // cover the line ends.
        for (int index = 0; index < mDataSource.size(); index++) {
            geoPoint = mDataSource.get(index);
            if (lastGeoPoint != null) {
                projection.toPixels(lastGeoPoint, mPointA);
                projection.toPixels(geoPoint, mPointB);
                drawLine(canvas, mPointA, mPointB, mPaint);

                mTmpPointA.setLatitude(lastGeoPoint.getLatitude());
                mTmpPointA.setLongitude(lastGeoPoint.getLongitude());
                mTmpPointB.setLatitude(geoPoint.getLatitude());
                mTmpPointB.setLongitude(geoPoint.getLongitude());
                // The label uses the distance between the geographic points rather than between
                // pixels, so it does not depend on zoom.
                len = SphericalUtil.computeDistanceBetween(mTmpPointA, mTmpPointB);

                // Midpoint in integer pixels: with A.x of 10 and B.x of 15, (10 - 15) / 2
                // truncates to -2, so dx is 12.
                dx = mPointA.x - (mPointA.x - mPointB.x) / 2;
                dy = mPointA.y - (mPointA.y - mPointB.y) / 2;
                drawLineText(canvas, formatF1.format(len) + "m", dx, dy);
            }
            lastGeoPoint = geoPoint;
        }

        // The closing segment and its label appear only when the area is shown and there are at
        // least three points, the same count at which GeoPointList computes an area.
        if (isAreaVisible() && mDataSource.size() > 2) {
            projection.toPixels(mDataSource.get(mDataSource.size() - 1), mPointA);
            projection.toPixels(mDataSource.get(0), mPointB);
            drawDotLine(canvas, mPointA, mPointB, mPaint);

            mTmpPointA.setLatitude(mDataSource.get(mDataSource.size() - 1).getLatitude());
            mTmpPointA.setLongitude(mDataSource.get(mDataSource.size() - 1).getLongitude());
            mTmpPointB.setLatitude(mDataSource.get(0).getLatitude());
            mTmpPointB.setLongitude(mDataSource.get(0).getLongitude());

            len = SphericalUtil.computeDistanceBetween(mTmpPointA, mTmpPointB);
            dx = mPointA.x - (mPointA.x - mPointB.x) / 2;
            dy = mPointA.y - (mPointA.y - mPointB.y) / 2;
            drawLineText(canvas, formatF1.format(len) + "m", dx, dy);
        }

        // Markers are drawn last so they cover the ends of the segments.
        for (int index = 0; index < mDataSource.size(); index++) {
            projection.toPixels(mDataSource.get(index), mPointA);
            drawPoint(canvas, mPointA, mPaint);
        }
    }

    @Override
    public void alwaysDraw(Canvas canvas, MapView mapView) {
        Projection p = mapView.getProjection();
        // The crosshair marks the map centre, which addPointFromMap uses as the new point.
        p.toPixels(mapView.getMapCenter(), mPointCenter);
        drawCenter(canvas, mPointCenter, mPaint);
    }

    public void setDataSource(GeoPointList dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Formats a value to one decimal place; for example, 12.34 becomes 12.3.
     */
    private static final DecimalFormat formatF1 = new DecimalFormat("0.0");

    /**
     * Centres the text on x by first measuring its width at the label size. It then draws the text
     * twice: a black filled-and-stroked pass 4 pixels wide as an outline, then a plain fill in
     * mLineTextColor on top, so labels stand out over the map.
     */
    private void drawLineText(Canvas canvas, String text, float x, float y) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLineTextColor);
        mPaint.setTextSize(mLineTextSize);
        float width = mPaint.measureText(text);

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.BLACK);
        canvas.drawText(text, (x - width / 2), y, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLineTextColor);
        canvas.drawText(text, (x - width / 2), y, mPaint);
    }

    public void setLineColor (int color){
        this.mLineColor = color;
    }

    public void setLineWidth(int width) {
        this.mLineWidth = width;
    }

    public void setLineTextSize(int textSize) {
        this.mLineTextSize = textSize;
    }

    public void setLineTextColor(int textColor) {
        this.mLineTextColor = textColor;
    }

    public void setCenterColor(int color) {
        this.mCenterColor = color;
    }

    public void setCenterWidth(int width) {
        this.mCenterWidth = width;
    }

    public void setCenterStorkWidth(int strokeWidth) {
        this.mCenterStorkWidth = strokeWidth;
    }

    public void setPointRadius(int radius) {
        this.mPointRadius = radius;
    }

    public void setPointColor(int color) {
        this.mPointColor = color;
    }

    public boolean isAreaVisible() {
        return mAreaVisible;
    }

    /**
     * Read on every draw, so a change takes effect on the next repaint. It hides both the fill and
     * the dashed closing segment.
     */
    public void setAreaVisible(boolean areaVisible) {
        mAreaVisible = areaVisible;
    }
}
