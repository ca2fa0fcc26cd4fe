/*
 * Draws a filled core circle centred in the view. While diffusion is on, it also draws a ring
 * around the core that grows wider and fades as a looping animation fraction rises from 0 to 1 and
 * falls back. The animator writes the fraction and invalidates; onDraw reads it. onStart, connect
 * and onStop switch the ring and animation on or off, while attach and detach resume and cancel
 * the animation. Redraws are skipped while the window lacks focus.
 */
package com.ralranix.agri.mapping.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class BreatheView extends View implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator mAnimator;
    private float mFraction;
    private Paint mPaint;

    private float circleX;
    private float circleY;
    /**
     * 动画插值器
     */
    private Interpolator interpolator;
    /** 外圈颜色（扩散光环） */
    private int mDiffusionColor = Color.parseColor("#303F9F");
    /** 内圈颜色 */
    private int mCoreColor = Color.parseColor("#FF4081");
    /** 内部圆半径 */
    private float mCoreRadius = 30;
    /**
     * 圆圈宽度
     */
    private float ringWidth = 5;
    /**
     * 透明度
     */
    private int color = 255;
    /**
     * Turns the ring on, and also decides whether attaching to a window restarts the animation.
     */
    private boolean mIsDiffuse=false;
    /**
     * 呼吸间隔时间
     */
    private long durrarion = 2000;
    public BreatheView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }
    public BreatheView(Context context) {
        this(context, null);
    }

    public BreatheView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void init(AttributeSet attrs, Context context) {
        //初始化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        // Because the animation reverses, this duration covers one direction, so 2000 ms gives
        // four seconds per full breath.
        mAnimator = ValueAnimator.ofFloat(0f, 1.0f).setDuration(durrarion);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        interpolator =new AccelerateDecelerateInterpolator();
        mAnimator.setInterpolator((AccelerateDecelerateInterpolator)interpolator);
        mAnimator.addUpdateListener(this);
    }

    /**
     * 当控件大小发生变化时，同时获取到第一次的宽高
     * 注意这个方法触发的时间是在将要绘制之前，因为只有知道了高或宽 才能在onDraw方法中画出东西
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The centre uses integer division before being stored as a float, so a width of 101 puts
        // it at 50.0.
        super.onSizeChanged(w, h, oldw, oldh);
        //获取当前view的中心点
        circleX = w/2;
        circleY = h/2;
    }
    public BreatheView setCoreRadius(float radius) {
        mCoreRadius = radius;
        return this;
    }
    public BreatheView setRingWidth(float border_width){
        ringWidth=border_width;
        return this;
    }
    public BreatheView setRingColor(int ringColor) {
        this.mDiffusionColor = ringColor;
        return this;
    }

    public BreatheView setCoreColor(int coreColor) {
        this.mCoreColor = coreColor;
        return this;
    }
    public BreatheView setInterval(long durrarion){
        this.durrarion=durrarion;
        if(mAnimator!=null){
            // Applied to the existing animator as well, so the interval can change while it runs.
            mAnimator.setDuration(durrarion);
        }
        return this;
    }
    @Override
    public void invalidate() {
        // All redraws, including those from animation steps, are dropped while the window has no
        // focus; onWindowFocusChanged catches up when focus returns.
        if (hasWindowFocus()) {  // 如果有焦点才执行刷新，否则取消刷新
            super.invalidate();
        }
    }

    /**
     * 添加焦点改变通知，在改变通知里判断是否有焦点，如果有焦点则刷新，没有焦点则取消刷新
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus){
            invalidate();
        }
    }
    public BreatheView onStart(){
        mIsDiffuse=true;
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
        return this;
    }
    public void onStop(){
        mIsDiffuse=false;
        if (mAnimator.isRunning()){
            mAnimator.cancel();
        }
        // Redraws so that the ring disappears and only the core remains, provided the window has
        // focus.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after a detach, which cancels the animator, but only if diffusion was left on.
        if (mIsDiffuse && !mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制外围光环
        if(mIsDiffuse) {
            mPaint.setColor(mDiffusionColor);//光圈颜色
            // With the defaults (alpha base 255, ring width 5, core 30) and a fraction of 0.5,
            // alpha is 127 and the stroke is 2.5 wide. The radius of core plus half the stroke
            // keeps the stroke between 30 and 32.5, so its inner edge sits on the core's rim.
            mPaint.setAlpha((int) (color - color * mFraction));//透明度渐变
            mPaint.setStyle(Paint.Style.STROKE);
            float ringWidth1 = this.ringWidth * mFraction;
            mPaint.setStrokeWidth(ringWidth1);
            canvas.drawCircle(circleX, circleY, mCoreRadius + ringWidth1 / 2, mPaint);
        }
        //绘制内核
        mPaint.setAntiAlias(true);
        // The shared paint is reset to opaque fill after the ring changed it, and the core is
        // drawn on top of the ring.
        mPaint.setAlpha(255);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCoreColor);
        canvas.drawCircle(circleX, circleY, mCoreRadius, mPaint);
    }

    public void connect() {
        mIsDiffuse=true;
        // Unlike onStart, this starts the animator without checking whether it is already running.
        mAnimator.start();
        invalidate();
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 获取0.0f到1.0f之间的值
        mFraction = (float) animation.getAnimatedValue();
        invalidate();
    }

}
