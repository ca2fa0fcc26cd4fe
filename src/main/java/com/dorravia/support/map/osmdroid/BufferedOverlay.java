/*
 * Caches an overlay's drawing in an off-screen bitmap larger than the map view. While the map is
 * dragged or flung, it shows that bitmap shifted instead of repainting. Each frame, draw reuses
 * the buffer, repaints it through the subclass's bufferDraw, or skips it. It decides using flags
 * set by onTouchEvent, by a pinch detector built on the first draw, and by the public
 * requestInvalidate and requestLayout calls. The anchor leftTopGeoPoint ties the bitmap to the map
 * position where it was painted.
 */
package com.dorravia.support.map.osmdroid;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.text.DecimalFormat;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * 使用缓存优化绘制的Overlay
 */
public abstract class BufferedOverlay extends Overlay {

    /**
     * Holds no bitmap until the first draw builds it, which happens because requestLayout starts
     * true.
     */
    private DrawingBuffer buffer = new DrawingBuffer();

    //是否需要重绘
    private boolean requestInvalidate = true;

    //默认显示区域大小发生变化
    private boolean requestLayout = true;

    //是否启用双缓冲
    private boolean bufferEnabled = true;

    //上次反绘时候的缩放级别
    private double lastZoomLevel = -1;

    //上次反绘时间
    private long lastInvalidateTime = 0;

    /**
     * Static, so the 30 ms throttle in onTouchEvent is shared by every BufferedOverlay instance
     * rather than kept per overlay.
     */
    private static long postInvalidateTime = 0;

    /**
     * Map position that sat at the view's top-left pixel when the buffer was last painted; while
     * it is null, a touch-down alone does not trigger the shifted reuse.
     */
    private GeoPoint leftTopGeoPoint;
    private Rect screenRect;
    private ScaleGestureDetector scaleGestureDetector;

    private boolean isTouchDown = false;

    private boolean isScaleZooming = false;


    //上次是否在缩放
    private boolean lastScale = false;

    private double startZoom = 0;

    private DecimalFormat format = new DecimalFormat("0.00");


    /**
     * 绘制缓冲区, 此方法为子类必须实现的方法
     *
     * @param canvas API画布接口
     */
    public abstract void bufferDraw(Canvas canvas, MapView mapView);


    /**
     * Hook for content painted straight onto the map canvas after the buffered image, so it never
     * moves with a shifted buffer; empty by default.
     */
    public void alwaysDraw(Canvas canvas,MapView mapView) {

    }

    private float scaleFactor = 1;

    private float scaleX = 1;

    private float scaleY = 1;

    @Override
    public void draw(Canvas canvas, MapView osmv, boolean shadow) {
        if (shadow)
            return;
        Projection projection = osmv.getProjection();

        // Built here because the context comes from the map view, so touches arriving before the
        // first draw are not passed to any pinch detector.
        if(this.scaleGestureDetector == null){
            this.scaleGestureDetector = new ScaleGestureDetector(osmv.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener(){
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    scaleFactor = detector.getScaleFactor();
                    scaleX = detector.getFocusX();
                    scaleY = detector.getFocusY();
                    // Returning false makes the detector keep accumulating, so the factor is
                    // measured from the last handled event rather than the previous one.
                    return false;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    isScaleZooming = true;
                    return super.onScaleBegin(detector);
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    isScaleZooming = false;
                    super.onScaleEnd(detector);
                }
            });
        }

        //需要重新计算缓冲区
        if (requestLayout) {
            // The buffer is sized from the view rect plus bufferMargin on every side, and is
            // reallocated only when requestLayout is set.
            Rect rect = screenRect = projection.getIntrinsicScreenRect();
            buffer.build(rect);
            requestLayout = false;
        }

        boolean needDraw = true;
        if (isBufferEnabled()) {

            // Records the zoom level once at pinch start; lastScale stops later frames of the
            // pinch from overwriting it.
            if (!lastScale && isScaleZooming) {
                startZoom = projection.getZoomLevel();
                lastScale = isScaleZooming;
            }

            // During a pinch this overlay draws nothing, not even alwaysDraw, and the buffer keeps
            // its old image.
            if (isScaleZooming) {
                return;
            }
            isScaleZooming = false;

            //未请求重绘或距上次重绘不足30毫秒时，尽量复用缓冲区
            if (!requestInvalidate || System.currentTimeMillis() - lastInvalidateTime < 30) {
                //拖动地图的时候
                if ((isTouchDown && leftTopGeoPoint != null) || !osmv.getScroller().isFinished()) {

                    IGeoPoint geoPoint = projection.fromPixels(0, 0);

                    Point leftTopPos = projection.toPixels(leftTopGeoPoint, null);
                    Point point = projection.toPixels(geoPoint, null);

                    // Pixel shift of the painted anchor relative to the current top-left. For
                    // example, after dragging the map 50 px right and 20 px up, the anchor
                    // projects to (50, -20), so the bitmap is drawn shifted by (50, -20).
                    // Subtracting the two projected points cancels any offset in the projection's
                    // pixel origin.
                    double nX = -point.x + leftTopPos.x;
                    double nY = -point.y + leftTopPos.y;

                    // When set, reuse stops once the shift reaches the margin on either axis,
                    // because the bitmap would no longer cover the view edge; when clear, the old
                    // bitmap is shifted however far the map moved.
                    if (overMarginRedraw) {
                        if (Math.abs(nX) < buffer.getBufferMargin() && Math.abs(nY) < buffer.getBufferMargin()) {
                            buffer.draw(canvas, (int) nX, (int) nY);
                            needDraw = false;
                        } else {
                            needDraw = true;
                        }
                    } else {
                        buffer.draw(canvas, (int) nX, (int) nY);
                        needDraw = false;
                    }
                } else if (osmv.isAnimating()) {
                    // In a map animation that is not a drag or fling, the buffered image is left
                    // out of this frame entirely.
                    needDraw = false;
                }
            }

            // needDraw stays true whenever the map is not being dragged, flung or animated, so a
            // still map repaints the buffer on every draw even without requestInvalidate.
            if (needDraw) {
                // Passing the old point lets the projection fill it in place; it is set before
                // painting so that later shifts are measured from this frame.
                leftTopGeoPoint = (GeoPoint)projection.fromPixels(0, 0, leftTopGeoPoint);
                buffer.erase();
                bufferDraw(buffer.getBufferCanvas(), osmv);
                buffer.draw(canvas);

                lastInvalidateTime = System.currentTimeMillis();
                requestInvalidate = false;
            }

        } else {
            // Without buffering, the subclass paints straight onto the map canvas on every frame.
            bufferDraw(canvas, osmv);
        }

        alwaysDraw(canvas,osmv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView osmv) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch flag feeds draw's drag test; lifting the finger posts a redraw so the
                // buffer is repainted at the final position.
                setTouchDown(true);
                break;
            case MotionEvent.ACTION_UP:
                setTouchDown(false);
                //避免连续不断的调用postInvalidate 特此加上这个条件
                if (System.currentTimeMillis() - postInvalidateTime > 30) {
                    osmv.postInvalidate();
                    postInvalidateTime = System.currentTimeMillis();
                }
                break;
        }

        if(scaleGestureDetector != null){
            scaleGestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event, osmv);
    }

    /**
     * False by default, so dragged frames reuse the buffer however far the map has moved.
     */
    private boolean overMarginRedraw = false;


    public boolean isOverMarginRedraw() {
        return overMarginRedraw;
    }

    public void setOverMarginRedraw(boolean overMarginRedraw) {
        this.overMarginRedraw = overMarginRedraw;
    }

    public void setTouchDown(boolean isTouchDown) {
        this.isTouchDown = isTouchDown;
    }

    public boolean isBufferEnabled() {
        return bufferEnabled;
    }

    /**
     * 设置是否启用缓冲区
     *
     * @param bufferEnabled true 启用 false 否
     */
    public void setBufferEnabled(boolean bufferEnabled) {
        this.bufferEnabled = bufferEnabled;
    }

    /**
     * 设置Invalidate标记,请求redraw
     */
    public void requestInvalidate() {
        // Reuse during drags and flings only stops if at least 30 ms have passed since the last
        // repaint.
        requestInvalidate = true;
    }

    /**
     * 设置信号，表明OSMDroid的默认显示区域大小发生变化，
     * 请求更新双缓冲大小
     */
    public void requestLayout() {
        // Handled on the next draw, which frees the old bitmap and allocates one for the current
        // view size.
        requestLayout = true;
    }


}
