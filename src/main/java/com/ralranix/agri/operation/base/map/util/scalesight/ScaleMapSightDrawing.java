/*
 * Draws a crosshair at the map's projected center, with optional tick marks along its arms and an
 * optional label giving the arm length in meters. draw takes the center, zoom and meter-to-pixel
 * scale from the MapProvider and works out how many meters the crosshair spans. It passes that
 * span to drawGraduations, which converts it to ticks at fixed meter steps, and half of it to
 * drawScaleText. The paint objects are reused across draws, and every pass resets the style, width
 * and color.
 */
package com.ralranix.agri.operation.base.map.util.scalesight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.text.DecimalFormat;

import org.osmdroid.views.Projection;

public class ScaleMapSightDrawing implements IMapSightDrawing {
    public static final int FULL_STYLE = 0;
    public static final int HALF_STYLE = 1;
    private MapProvider mapProvider;
    private int lineColor = 0xff00ff00;
    private boolean graduationVisible = false;
    private boolean valueTextVisible = false;
    //地图显示标尺级别
    private int graduationZoomLevel = 20;
    //标尺刻度的米数
    private float graduationMeter = 0.5f;
    //标尺刻度的大小
    private float graduationSize = 6;
    private float graduationWidth = 2;
    //十字线框长度，单位像素
    private float sightSize = 32;
    //十字线框宽度，单位像素
    private float lineWidth = 2f;
    /**
     * 0 is FULL_STYLE and 1 is HALF_STYLE; any other value draws no crosshair lines or ticks,
     * though the text label is still drawn.
     */
    private int style = 0;
    private Point reusePoint = new Point();
    private Path tempPath = new Path();
    private Paint paint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecimalFormat numberFormat0 = new DecimalFormat("0");
    private DecimalFormat numberFormat1 = new DecimalFormat("0.0");
    private float textMargin = 8.0f;

    public ScaleMapSightDrawing() {
    }


    @Override
    public void draw(Canvas canvas) {
        final MapProvider mapProvider = getMapProvider();
        // Requires setMapProvider to have been called first; with a null provider this line throws
        // NullPointerException.
        Point mapCenter = mapProvider.getMapCenter();
        float cx = mapCenter.x;
        float cy = mapCenter.y;
        //绘制中心十字线框
        float hh = sightSize / 2;
        float top = cy - hh;
        float bottom = cy + hh;
        float left = cx - hh;
        float right = cx + hh;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        // FULL draws both arms through the center; HALF draws only the upper vertical half and the
        // left horizontal half, each ending at the center.
        if (this.style == FULL_STYLE) {
            canvas.drawLine(cx, top, cx, bottom, paint);
            canvas.drawLine(left, cy, right, cy, paint);
        } else if (this.style == HALF_STYLE) {
            canvas.drawLine(cx, top, cx, cy, paint);
            canvas.drawLine(left, cy, cx, cy, paint);
        }

        //绘制标尺
        float meters = sightSize / mapProvider.metersToPixels(1);
        if (graduationVisible) {
            // The zoom is fractional, so with the default level of 20 the ticks appear at 20.0 and
            // above.
            if (mapProvider.getZoomLevel() >= graduationZoomLevel) drawGraduations(canvas, mapProvider, (int) cx, (int) cy, meters, this.style);
        }
        if (valueTextVisible) {
            drawScaleText(canvas, cx, cy, meters / 2.0f);
        }
    }

    @Override
    public MapProvider getMapProvider() {
        return mapProvider;
    }

    @Override
    public void setMapProvider(MapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }

    public void setGraduationMeter(float graduationMeter) {
        this.graduationMeter = graduationMeter;
    }

    public void setGraduationSize(float graduationSize) {
        this.graduationSize = graduationSize;
    }

    public void setGraduationVisible(boolean graduationVisible) {
        this.graduationVisible = graduationVisible;
    }

    public void setGraduationWidth(float graduationWidth) {
        this.graduationWidth = graduationWidth;
    }

    public void setGraduationZoomLevel(int graduationZoomLevel) {
        this.graduationZoomLevel = graduationZoomLevel;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setSightSize(float sightSize) {
        this.sightSize = sightSize;
    }

    public boolean isGraduationVisible() {
        return graduationVisible;
    }
    public boolean isValueTextVisible() {
        return valueTextVisible;
    }

    public int getGraduationZoomLevel() {
        return graduationZoomLevel;
    }

    public float getGraduationMeter() {
        return graduationMeter;
    }

    public float getGraduationSize() {
        return graduationSize;
    }

    public float getGraduationWidth() {
        return graduationWidth;
    }

    public float getSightSize() {
        return sightSize;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setStyle(int style) {
        this.style = style;
    }
    public void setTextMargin(float textMargin) {
        this.textMargin = textMargin;
    }
    /**
     * Same test as in draw, but taken against a Projection's zoom.
     */
    private boolean canVisibleGraduation(Projection projection) {
        if (graduationVisible) {
            return projection.getZoomLevel() >= graduationZoomLevel;
        }
        return false;
    }

    private void drawGraduations(Canvas canvas, MapProvider mapProvider, int cx, int cy, float meters, int style) {
        // Ticks per arm: with meters 4 and graduationMeter 0.5, count is 4/2/0.5 = 4, placed at 1
        // to 4 times the pixel spacing so the last one reaches the arm end. The cast truncates, so
        // a partial step gets no tick.
        final int count = (int) (meters / 2 / graduationMeter);
        final float spacePixels = mapProvider.metersToPixels(graduationMeter);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(graduationWidth);
        paint.setColor(lineColor);
        // First pass: horizontal ticks across the vertical arm. FULL style draws them above and
        // below the center; HALF draws them only above, and only the left half of each tick.
        for (int i = 0; i < count; i++) {
            float off = (i + 1) * spacePixels;
            float top = cy - off;
            float bottom = cy + off;
            float left = cx - graduationSize / 2;
            float right = cx + graduationSize / 2;
            if (style == FULL_STYLE) {
                canvas.drawLine(left, top, right, top, paint);
                canvas.drawLine(left, bottom, right, bottom, paint);
            } else if(style == HALF_STYLE) {
                canvas.drawLine(left, top, cx, top, paint);
            }
        }

        // Second pass: vertical ticks across the horizontal arm. FULL style draws them on both
        // sides; HALF draws them only on the left, and only the upper half of each tick.
        for (int i = 0; i < count; i++) {
            float off = (i + 1) * spacePixels;
            float left = cx - off;
            float right = cx + off;
            float top = cy - graduationSize / 2;
            float bottom = cy + graduationSize / 2;
            if (style == FULL_STYLE) {
                canvas.drawLine(left, top, left, bottom, paint);
                canvas.drawLine(right, top, right, bottom, paint);
            } else if(style == HALF_STYLE) {
                canvas.drawLine(left, top, left, cy, paint);
            }
        }
    }
    private void drawScaleText(Canvas canvas, float cx, float cy, float meters) {
        //绘制当前标尺代表的米数
        DecimalFormat format = meters >= 10.0f ? numberFormat0 : numberFormat1;
        String value = format.format(meters) + "m";
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(lineColor);
        canvas.drawText(value, cx + textMargin, cy - textMargin, textPaint);
    }
}
