/*
 * Owns an off-screen ARGB_8888 bitmap, allocated through DrawingBufferManager's factory, that is
 * bufferMargin pixels larger than the map view on every side. build must run before any other
 * method, since the bitmap and canvas stay null until then. The canvas it creates is translated so
 * callers paint in view coordinates. The draw methods copy the bitmap back so its view-sized
 * centre lines up with the view, optionally shifted.
 */
package com.dorravia.support.map.osmdroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

/**
 * 绘图缓冲类
 */
public class DrawingBuffer {

    //绘图区域缓冲
    private Bitmap bufferBitmap;

    //绘制缓冲区大小
    private int layoutWidth;
    private int layoutHeight;

    /**
     * Reference from the bitmap factory that owns bufferBitmap's memory; it is closed when the
     * buffer is rebuilt.
     */
    private CloseableReference<Bitmap> closeableBitmap;

    //绘图区域画布
    private Canvas bufferCanvas;

    //用来给缓冲区画布指定偏移位置
    // ,该偏移等于缓冲区与默认区域之间差值的一半(取负)
    private int left = 0;
    private int top = 0;

    //屏幕缓冲区四周外扩的边距
    private int bufferMargin = DrawingBufferManager.getDefaultBufferMargin();

    /**
     * Default paint shared by all buffers and used only to copy bitmaps.
     */
    private static final Paint _paint = new Paint();


    /**
     * Throws if bound is null or DrawingBufferManager.initialize has not run. Example: a 1080 x
     * 1920 view with margin 200 gives a 1480 x 2320 bitmap with left = top = -200, and the canvas
     * shift of (200, 200) maps view point (0, 0) to bitmap pixel (200, 200).
     */
    public void build(Rect bound) {
        if (bound == null)
            throw new RuntimeException("bound is null");
        if (DrawingBufferManager.getBitmapFactory() == null) {
            throw new NullPointerException(
                    "DrawingBufferManager was not initialized!");
        }

        if (bufferCanvas != null) {
            bufferCanvas = null;
        }

        // Releases the previous allocation so repeated rebuilds on resize do not accumulate
        // bitmaps.
        if (bufferBitmap != null)
            bufferBitmap.recycle();
        if (closeableBitmap != null)
            closeableBitmap.close();

        int layoutWidth = bound.width();
        int layoutHeight = bound.height();
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        int bfWidth = layoutWidth + (2 * bufferMargin);
        int bfHeight = layoutHeight + 2 * bufferMargin;
        left = -(bfWidth - layoutWidth) / 2;
        top = -(bfHeight - layoutHeight) / 2;

        closeableBitmap = DrawingBufferManager.getBitmapFactory().createBitmap(bfWidth, bfHeight, Bitmap.Config.ARGB_8888);
        bufferBitmap = closeableBitmap.get();
        bufferCanvas = new Canvas(bufferBitmap);
        bufferCanvas.translate(-left, -top);
        Log.i("DrawingBuffer", String.format("create cache: %d * %d", bfWidth, bfHeight));
    }

    public void draw(Canvas canvas, int offX, int offY, float scale) {
        // The scale applies only to this draw onto the target canvas.
        canvas.save();
        // The pivot is where the bitmap's top-left corner lands, so scaling keeps that corner
        // fixed.
        canvas.scale(scale, scale, left + offX, top + offY);
        draw(canvas, offX, offY);
        canvas.restore();
    }

    /**
     * 获取缓冲区的bitmap
     *
     * @return bitmap 缓冲区的bitmap
     */
    public Bitmap getBufferBitmap() {
        return bufferBitmap;
    }

    /**
     * 获取缓冲区指定高度
     *
     * @return 高度
     */
    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * 获取缓冲区中指定的宽度
     *
     * @return 宽度
     */
    public int getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * 获取缓冲区画布
     *
     * @return canvas 缓冲画布
     */
    public Canvas getBufferCanvas() {
        return bufferCanvas;
    }

    /**
     * 获取缓冲区的缓冲值
     *
     * @return margin 缓冲值
     */
    public int getBufferMargin() {
        return bufferMargin;
    }


    void erase() {
        // Clears to fully transparent so map layers below show through wherever the subclass
        // painted nothing.
        bufferBitmap.eraseColor(Color.TRANSPARENT);
    }

    void draw(Canvas canvas) {
        // Drawing at (left, top), which is (-margin, -margin), puts the bitmap's centre region
        // exactly over the view.
        canvas.drawBitmap(bufferBitmap, left, top, _paint);
    }

    void draw(Canvas canvas, int offX, int offY) {
        canvas.drawBitmap(bufferBitmap, left + offX, top + offY, _paint);
    }
}
