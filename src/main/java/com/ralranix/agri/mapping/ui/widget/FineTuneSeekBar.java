/*
 * A horizontal seek bar centred on zero whose value runs from -max to +max. It is drawn into an
 * offscreen bitmap, with a line from the centre to the ball coloured by side. Touch drags move the
 * ball by each step's change in X and turn its position into a progress value. setProgress does
 * the reverse, turning a value into a ball position. Both paths go through setProgressValue, which
 * tells the listener only when the value actually changes.
 */
package com.ralranix.agri.mapping.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FineTuneSeekBar extends View {
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private Path mPath;

    private int mLeftColor = Color.YELLOW;
    private int mRightColor = Color.GREEN;

    private boolean isDragging;//是否正在拖动进度球
    private float mTouchX;//拖动进度球时手指触摸点的X坐标

    /**
     * Centre of the ball in bitmap pixels. mY is fixed at half the bitmap height once the bitmap
     * exists, and mX is kept between margin and width minus margin.
     */
    private float mX;
    private float mY;

    /**
     * Signed value in [-mMaxProgress, mMaxProgress], where 0 means the ball sits at the centre.
     */
    private int mProgress;
    private int mMaxProgress = 100;

    //绘制横线坐标轴的左右间距
    private float margin = 20;

    /**
     * Filled by onLayout; only its width and height are used, to size the bitmap.
     */
    private Rect mViewRect = new Rect();

    private int mBaseColor = Color.GRAY;

    private OnProgressChangedListener mOnProgressChangedListener;

    private boolean isEnable = true;
    private int mUnEnableBallColor = Color.GRAY;
    private int mBallColor = Color.BLUE;

    public FineTuneSeekBar(Context context) {
        super(context);
        initView();
    }

    public FineTuneSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FineTuneSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setBallColor(int color){
        mBallColor = color;
    }

    public void setLeftColor(int color){
        mLeftColor = color;
    }

    public void setRightColor(int color){
        mRightColor = color;
    }

    public void setBaseColor(int color){
        mBaseColor = color;
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPath = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mViewRect.top = top;
        mViewRect.left = left;
        mViewRect.bottom = bottom;
        mViewRect.right = right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1、准备一张空的位图
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mViewRect.width(), mViewRect.height(), Bitmap.Config.ARGB_4444);
            mY = mBitmap.getHeight() / 2;
            setTargetPosition();
        }

        // 2、把要画的东西先画到位图上
        if (mCanvas == null) {
            mCanvas = new Canvas(mBitmap);
        }

        mBitmap.eraseColor(Color.TRANSPARENT); // 把位图清空

        //画背景的横向坐标
        drawHorizontalLine();
        //画当前进度的线
        drawProgressLine();
        //画背景的坐标中点竖线
        drawZeroLine();
        //画进度小球
        drawProgressBall();

        // 3、把位图画到View显示的画布上
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    //画进度小球
    private void drawProgressBall() {
        if(isDragging){
            if(isEnable) {
                mPaint.setColor(getAlphaColor(mBallColor, 80));
            }else {
                mPaint.setColor(getAlphaColor(mUnEnableBallColor, 80));
            }
            mPaint.setStyle(Paint.Style.FILL);
            mCanvas.drawCircle(mX, mY, 20, mPaint);
        }

        if (isEnable){
            mPaint.setColor(mBallColor);
        }else {
            mPaint.setColor(mUnEnableBallColor);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawCircle(mX, mY, 16, mPaint);
    }

    //画背景的坐标中点竖线
    private void drawZeroLine() {
        mPath.rewind();
        int startY = mBitmap.getHeight() / 2;
        float centerX = mBitmap.getWidth() / 2;
        mPath.moveTo(centerX, startY - 10);
        mPath.lineTo(centerX, startY + 10);
        mPaint.setColor(mBaseColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mCanvas.drawPath(mPath, mPaint);
    }

    //画当前进度的线
    private void drawProgressLine() {
        mPath.rewind();
        int startY = mBitmap.getHeight() / 2;
        float centerX = mBitmap.getWidth() / 2;
        mPath.moveTo(centerX, startY);

        mPath.lineTo(mX, mY);
        if (mX < centerX) {
            mPaint.setColor(mLeftColor);
        } else {
            mPaint.setColor(mRightColor);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
        mCanvas.drawPath(mPath, mPaint);
    }

    //画背景的横向坐标
    private void drawHorizontalLine() {
        mPath.rewind();
        float startY = mBitmap.getHeight() / 2;
        float centerX = mBitmap.getWidth() / 2;
        float margin2 = centerX - margin;
        mPath.moveTo(centerX, startY);
        mPath.lineTo(centerX - margin2, startY);
        mPath.moveTo(centerX, startY);
        mPath.lineTo(centerX + margin2, startY);
        mPaint.setColor(mBaseColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mCanvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnable){
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                // The ball is grabbed only if the press falls within a 35-pixel box around its
                // centre on both axes.
                if (Math.abs(downX - mX) < 35 && Math.abs(downY - mY) < 35) {
                    isDragging = true;
                    mTouchX = event.getX();

                    if (mOnProgressChangedListener != null) {
                        mOnProgressChangedListener.onStartTrackingTouch(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    float moveX = event.getX();
                    // The move is relative to the last handled touch X, not absolute, so the ball
                    // keeps its offset from the finger.
                    float deltaX = moveX - mTouchX;
                    // Changes under 0.1 px are skipped without updating mTouchX, so small moves
                    // add up until they pass the threshold.
                    if (Math.abs(deltaX) < 0.1) {
                        break;
                    }

                    float targetX = mX + deltaX;
                    if ((targetX <= mBitmap.getWidth() - margin) && (targetX >= margin)) {
                        mX = targetX;
                        int currentProgress = calculateProgress(targetX);
                        setProgressValue(currentProgress);
                    } else if (targetX > mBitmap.getWidth() - margin) {
                        mX = mBitmap.getWidth() - margin;
                        setProgressValue(mMaxProgress);
                    } else if (targetX < margin) {
                        mX = margin;
                        setProgressValue(-mMaxProgress);
                    }

                    invalidate();
                    mTouchX = event.getX();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    if (mOnProgressChangedListener != null) {
                        mOnProgressChangedListener.onStopTrackingTouch(this);
                    }
                }
                mTouchX = 0;
                isDragging = false;

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    if (mOnProgressChangedListener != null) {
                        mOnProgressChangedListener.onStopTrackingTouch(this);
                    }
                }
                mTouchX = 0;
                isDragging = false;

                invalidate();
                break;
        }
        return true;
    }

    /**
     * Duplicate values are dropped, so the listener fires only on a real change.
     */
    private void setProgressValue(int value) {
        if (value != mProgress) {
            mProgress = value;
            if (mOnProgressChangedListener != null) {
                mOnProgressChangedListener.onProgressChanged(mProgress);
            }
        }
    }

    /**
     * Only stored. The ball is not moved until the next setProgress or drag.
     */
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * Steps by 1. setProgress clamps the result, so stepping at max leaves the value unchanged.
     */
    public void increaseByStep() {
        int increaseProgress = mProgress + 1;
        setProgress(increaseProgress);
    }

    public void reduceByStep() {
        int reduceProgress = mProgress - 1;
        setProgress(reduceProgress);
    }

    /**
     * Clamps to [-max, max] before storing. With max 100, a request of 130 becomes 100 and a
     * request of -130 becomes -100.
     */
    public void setProgress(int realProgress) {
        int progress = realProgress;
        if (realProgress < -mMaxProgress || realProgress > mMaxProgress) {
            if (realProgress < -mMaxProgress) {
                progress = -mMaxProgress;
            } else {
                progress = mMaxProgress;
            }
        }

        setProgressValue(progress);
        setTargetPosition();
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Before the first draw there is no bitmap, so this returns early; onDraw calls it again once
     * the bitmap exists. Example: width 440 gives centerX 220 and margin2 200, so progress 50 of
     * 100 gives mX = 220 + 50 * 200 / 100 = 320.
     */
    private void setTargetPosition() {
        if (mBitmap == null) {
            return;
        }

        float centerX = mBitmap.getWidth() / 2;
        float margin2 = centerX - margin;

        if (mProgress == 0) {
            mX = mBitmap.getWidth() / 2;
        } else {
            float targetX = centerX + mProgress * margin2 / mMaxProgress;
            mX = targetX;
        }

        invalidate();
    }

    /**
     * Does not invalidate, so the ball colour changes on the next redraw.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setUnEnableBallColor(int color) {
        mUnEnableBallColor = color;
    }

    /**
     * Inverse of setTargetPosition, truncated toward zero. With width 440, targetX 320 gives (100
     * * 100 / 200) = 50 and targetX 120 gives -50. A targetX exactly at centre keeps 0.
     */
    private int calculateProgress(float targetX) {
        int currentProgress = 0;
        float centerX = mBitmap.getWidth() / 2;
        float margin2 = centerX - margin;
        if (targetX < centerX) {
            currentProgress = (int) (-Math.abs((targetX - centerX)) * mMaxProgress / margin2);
        } else if (targetX > centerX) {
            currentProgress = (int) (Math.abs((targetX - centerX)) * mMaxProgress / margin2);
        }
        return currentProgress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mOnProgressChangedListener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);

        void onStartTrackingTouch(FineTuneSeekBar fineTuneSeekBar);

        void onStopTrackingTouch(FineTuneSeekBar fineTuneSeekBar);
    }

    /**
     * The lower 24 bits of the colour keep its RGB, and alpha is moved into the top byte. Since
     * the two parts share no bits, the XOR acts as an OR. An alpha of 80 out of 255 makes the halo
     * about a third opaque.
     */
    private int getAlphaColor(int color, int alpha){
        return (alpha << 24) & (~0xffffff) ^ (color & 0xffffff);// 将argb的值通过位移，将A的值挪到开头
    }
}
