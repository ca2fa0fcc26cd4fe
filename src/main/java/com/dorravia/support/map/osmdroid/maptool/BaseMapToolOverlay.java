/*
 * Supplies the shared drawing helpers and style fields for map tool overlays: a crosshair, solid
 * and dashed segments, and ringed point markers. Each helper sets the style, width and colour it
 * needs on the caller's Paint before drawing, so one Paint can be reused across calls. Subclasses
 * change the look by writing the protected fields.
 */
package com.dorravia.support.map.osmdroid.maptool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;

import com.dorravia.support.map.osmdroid.BufferedOverlay;

public abstract class BaseMapToolOverlay extends BufferedOverlay {
    protected int mCenterColor = Color.GREEN;
    protected int mCenterWidth = 20;
    protected int mCenterStorkWidth = 2;
    protected int mLineColor = 0xFFFF7F44;
    protected int mLineWidth = 4;
    protected int mLineTextSize = 18;
    protected int mLineTextColor = Color.WHITE;
    protected int mDotLineColor = 0xFFFFCC44;
    protected int mPointColor = Color.RED;
    protected int mPointRadius = 4;


    public void drawCenter(Canvas canvas, Point pos, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mCenterStorkWidth);
        paint.setColor(mCenterColor);
        // With the default width of 20, v is 10, so each arm of the cross runs 10 pixels to either
        // side of pos.
        int v = mCenterWidth / 2;
        canvas.drawLine(pos.x, pos.y - v, pos.x, pos.y + v, paint);
        canvas.drawLine(pos.x - v, pos.y, pos.x + v, pos.y, paint);
    }

    public void drawLine(Canvas canvas, Point a, Point b, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mLineWidth);
        paint.setColor(mLineColor);
        canvas.drawLine(a.x, a.y, b.x, b.y, paint);
    }

    public void drawDotLine(Canvas canvas, Point a, Point b, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are 4 pixels each, with a phase of 1. The effect is cleared at the end
        // so later solid draws with the same Paint stay solid.
        PathEffect dotPathEffect = new DashPathEffect(new float[]{4, 4, 4, 4}, 1);
        paint.setPathEffect(dotPathEffect);
        paint.setStrokeWidth(mLineWidth);
        paint.setColor(mDotLineColor);
        canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        paint.setPathEffect(null);
    }

    public void drawPoint(Canvas canvas, Point pos, Paint paint) {
        int radius = mPointRadius;
        int outerRadius = radius + mLineWidth;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mPointColor);
        // The marker is a filled circle of radius mPointRadius + mLineWidth in mPointColor, with a
        // white circle of mPointRadius on top. With the defaults of 8 and 4, this leaves a 4-pixel
        // coloured ring.
        canvas.drawCircle(pos.x, pos.y, outerRadius, paint);

        paint.setColor(Color.WHITE);
        canvas.drawCircle(pos.x, pos.y, radius, paint);
    }
}
