/*
 * Draws a full-screen guide overlay: a translucent mask, a rounded outline around a target view, a
 * pulsing dot on the target's centre, and a wrapped hint message beside it. show measures the
 * target after a 100 ms delay and stores its bounds relative to the visible window frame; until
 * then onDraw draws nothing. A looping ValueAnimator, started at construction, changes the dot's
 * alpha and invalidates on every step, which is what repaints the overlay once the bounds exist.
 * Each frame is composed in one cached off-screen bitmap and then copied to the view canvas.
 */
package com.ralranix.agri.mapping.ui.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class AppGuideView extends View {

    private int mMaskColor = -1;//蒙层背景颜色
    private int mTextColor = -0x1;

    private Rect mTargetRect;//需要引导的按钮
    private Rect mViewGroupRect;//当前view区域

    private int mTextOffsetX = 20;
    private int mTextOffsetY = 20;

    private TextPaint mTextPaint;
    /**
     * Built once, on the first draw, from the message and frame width at that moment, so later
     * changes to either do not reach it.
     */
    private StaticLayout mStaticLayout;

    private int mHintPointRadius = 30;//按钮上的绘制圆点的半径
    private int mConnerRadius = 10;
    private String mHintMessage = "提示";
    private Paint mTemPaint;//绘制圆点的画笔
    private Paint mPaint;

    /**
     * Alpha of the dot, moved between 20 and 200 by the animator.
     */
    private int mHintPointAlpha = 150;

    private ValueAnimator mValueAnimator;

    /**
     * Off-screen target, sized on the first draw to the frame's right and bottom edges and reused
     * for every later frame.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private OnClickHintPointListener mOnClickHintPointListener;


    public AppGuideView(Context context) {
        // Only this constructor wraps the application context instead of the given one.
        super(context.getApplicationContext());
        initView();
    }

    public AppGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AppGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        mTextPaint.setColor(textColor);
    }

    public AppGuideView setMaskColor(int maskColor) {
        mMaskColor = maskColor;
        return this;
    }

    /**
     * 设置字符串的X的偏移位置
     */
    public AppGuideView setTextOffsetX(int offsetX) {
        mTextOffsetX = offsetX;
        return this;
    }

    /**
     * 设置字符串Y轴的偏移位置
     */
    public AppGuideView setTextOffsetY(int offsetY) {
        mTextOffsetY = offsetY;
        return this;
    }

    /**
     * 设置提示文字
     */
    public AppGuideView setHintMessage(String message) {
        mHintMessage = message;
        return this;
    }

    /**
     * 设置闪动的圆点的半径
     */
    public AppGuideView setHintPointRadius(int hintPointRadius) {
        mHintPointRadius = hintPointRadius;
        return this;
    }

    /**
     * 设置一个背景矩形边框的圆角半径
     */
    public AppGuideView setConnerRadius(int connerRadius) {
        mConnerRadius = connerRadius;
        return this;
    }

    /**
     * Measuring runs 100 ms later through a Handler bound to the calling thread, which must have a
     * Looper. Nothing is invalidated here; the running animator's next step repaints the view.
     */
    public void show(final Activity activity, final View targetView) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                View decourview = activity.getWindow().findViewById(android.R.id.content);
                // 使用Window 获取全局（主要用于去掉标题栏的影响）
                decourview.getWindowVisibleDisplayFrame(mViewGroupRect);

                View targetView1 = targetView;
                int[] location = new int[2];
                targetView1.getLocationOnScreen(location);
                mTargetRect.left = location[0];
                // Only the vertical edges are shifted by the frame's top. For example, a 100x60
                // target at screen (40, 300) with a frame top of 75 becomes (40, 225, 140, 285).
                mTargetRect.top = location[1] - mViewGroupRect.top;
                mTargetRect.right = location[0] + targetView1.getWidth();
                mTargetRect.bottom = location[1] + targetView1.getHeight() - mViewGroupRect.top;
                Log.d(AppGuideView.class.getSimpleName(), "mTargetRect=" + mTargetRect.toString());
                Log.d(AppGuideView.class.getSimpleName(), "mViewGroupRect=" + mViewGroupRect.toString());
                Log.d(AppGuideView.class.getSimpleName(), "location=" + Arrays.toString(location));
            }
        }, 100);
    }

    private void initView() {
        if (mMaskColor == -1) {
            mMaskColor = 0xb2000000;
        }
        if (mTextColor == -1) {
            mTextColor = 0xffffffff;
        }
        mViewGroupRect = new Rect();
        mTargetRect = new Rect();
        //消息按钮透明度变换
        mValueAnimator = ValueAnimator.ofInt(20, 200).setDuration(1000);
        mValueAnimator.setRepeatCount(-1);
        mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHintPointAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        mValueAnimator.start();

        //初始化画笔
        //空心画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        //实心画笔
        mTemPaint = new Paint();
        mTemPaint.setAntiAlias(true);
        mTemPaint.setStyle(Paint.Style.FILL);
        mTemPaint.setColor(0xFFFFFFFF);

        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(28);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame rect stays empty until show fills it, so its bottom is 0 and nothing is drawn.
        if (mViewGroupRect.bottom <= 0) {
            return;
        }
        if (null == mBitmap) {
            mBitmap = Bitmap.createBitmap(mViewGroupRect.right, mViewGroupRect.bottom, Bitmap.Config.ARGB_4444);
        }
        if (null == mCanvas) {
            mCanvas = new Canvas(mBitmap);
        }
        // The bitmap is reused, so it is cleared to transparent before each frame's mask, outline,
        // dot and text are drawn onto it in that order.
        mBitmap.eraseColor(0);

        //绘制边框矩形
        drawBackground();

        //绘制按钮上的圆点
        drawCircleOnButton();

        // The text goes last so it sits above the mask and the outline.
        drawHintMessage();

        //绘制图片到屏幕
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    private void drawBackground() {
        final Paint paint = mPaint;
        // The mask covers the whole bitmap, target included; only the outline and the dot mark the
        // target.
        mCanvas.drawColor(mMaskColor);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(10, 5, 5, 0xffffffff);
        paint.setStrokeWidth(2);
        paint.setAlpha(200);
        RectF re = new RectF(mTargetRect);
        mCanvas.drawRoundRect(re, mConnerRadius, mConnerRadius, paint);
        // The shadow is cleared because mPaint is also the paint onDraw uses to copy the bitmap to
        // the screen.
        paint.clearShadowLayer();
    }

    private void drawCircleOnButton() {
        final Paint paint = mTemPaint;
        paint.setStyle(Paint.Style.FILL);
        // setColor resets alpha to opaque, so the animated alpha has to be applied after it.
        paint.setColor(0xffffffff);
        //设置透明度
        paint.setAlpha(mHintPointAlpha);
        mCanvas.drawCircle(mTargetRect.centerX(), mTargetRect.centerY(), mHintPointRadius, paint);
    }

    private void drawHintMessage() {
        // The layout wraps text at half the frame width minus 50, e.g. 490 px for a 1080 px frame.
        if (null == mStaticLayout) {
            //设置文字布局
            mStaticLayout = new StaticLayout(mHintMessage, mTextPaint, mViewGroupRect.width() / 2 - 50, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
        }
        // This is the single-line width, used only to place text in the right-hand regions; the
        // layout itself may wrap onto several lines.
        float widthMessage = mTextPaint.measureText(mHintMessage);
        // Regions split at half of the frame's centre coordinates; for a frame from 0 to 1080
        // wide, a target centre x of at most 270 counts as left. Left targets get text starting
        // mTextOffsetX left of their centre. Upper targets get it mTextOffsetY below their bottom;
        // lower ones get it mTextOffsetY above their top, minus the layout height.
        if (mTargetRect.centerX() <= mViewGroupRect.centerX() / 2 && mTargetRect.centerY() <= mViewGroupRect.centerY() / 2) {//左上区
            mCanvas.translate(mTargetRect.centerX() - mTextOffsetX, mTargetRect.bottom + mTextOffsetY);
            mStaticLayout.draw(mCanvas);
            // Reverses the translation so the next region, and the next frame, start from the
            // bitmap origin.
            mCanvas.translate(-mTargetRect.centerX() + mTextOffsetX, -mTargetRect.bottom - mTextOffsetY);
        } else if (mTargetRect.centerX() > mViewGroupRect.centerX() / 2 && mTargetRect.centerY() <= mViewGroupRect.centerY() / 2) {
            int areaRight = mViewGroupRect.right / 2;
            // Text wider than half the frame's right edge starts mTextOffsetX from the left.
            // Otherwise it ends mTextOffsetX left of the target centre, e.g. centre 800, width 200
            // and offset 20 give 580.
            int offsetX = widthMessage > areaRight ? mTextOffsetX : (int) (mTargetRect.centerX() - widthMessage - mTextOffsetX);
            mCanvas.translate(offsetX, mTargetRect.bottom + mTextOffsetY);
            mStaticLayout.draw(mCanvas);
            mCanvas.translate(-offsetX, -mTargetRect.bottom - mTextOffsetY);
        } else if (mTargetRect.centerX() <= mViewGroupRect.centerX() / 2 && mTargetRect.centerY() > mViewGroupRect.centerY() / 2) {
            mCanvas.translate(mTargetRect.centerX() - mTextOffsetX, mTargetRect.top - mTextOffsetY - mStaticLayout.getHeight());
            mStaticLayout.draw(mCanvas);
            mCanvas.translate(-mTargetRect.centerX() + mTextOffsetX, -mTargetRect.top + mTextOffsetY + mStaticLayout.getHeight());
        } else {
            int areaRight = mViewGroupRect.right / 2;
            int offsetX = widthMessage > areaRight ? mTextOffsetX : (int) (mTargetRect.centerX() - widthMessage - mTextOffsetX);
            mCanvas.translate(offsetX, mTargetRect.top - mTextOffsetY - mStaticLayout.getHeight());
            mStaticLayout.draw(mCanvas);
            mCanvas.translate(-offsetX, -mTargetRect.top + mTextOffsetY + mStaticLayout.getHeight());
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every touch event, not only on taps, so one tap reports at least twice (down
        // and up); returning true consumes each event.
        if (mOnClickHintPointListener != null) mOnClickHintPointListener.OnClickHintPoint();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation so it no longer invalidates a detached view.
        if (mValueAnimator != null)
            mValueAnimator.cancel();
        super.onDetachedFromWindow();
    }

    public interface OnClickHintPointListener {
        void OnClickHintPoint();
    }

    public AppGuideView setOnClickHintPointListener(OnClickHintPointListener onClickHintPointListener) {
        mOnClickHintPointListener = onClickHintPointListener;
        return this;
    }



}
