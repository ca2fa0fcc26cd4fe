// Stand-in for AVLoadingIndicatorView (library not served): a view that animates an Indicator.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicators.BallPulseIndicator;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Indicator indicator = new BallPulseIndicator();
    private int indicatorColor = Color.GRAY;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        // Layout attributes go only to View here, so an indicatorName or indicatorColor set in XML
        // is ignored, unlike the library, which reads both.
        super(context, attrs);
        paint.setColor(indicatorColor);
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        paint.setColor(color);
        invalidate();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null) return;
        float phase = (System.currentTimeMillis() % 1000L) / 1000f;
        indicator.draw(canvas, paint, getWidth(), getHeight(), phase);
        if (getVisibility() == VISIBLE) postInvalidateDelayed(50);
    }
}
