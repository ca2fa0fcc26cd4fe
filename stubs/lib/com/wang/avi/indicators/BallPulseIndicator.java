// Stand-in for AVLoadingIndicatorView's BallPulseIndicator (library not served): three pulsing dots.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

public class BallPulseIndicator extends Indicator {
    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height, float phase) {
        float radius = Math.min(width / 6f, height / 2f) * 0.8f;
        for (int i = 0; i < 3; i++) {
            // Scale follows phase here; the library animates each dot with animators.
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * (phase + i / 3f)));
            canvas.drawCircle(width / 6f + i * width / 3f, height / 2f, radius * scale, paint);
        }
    }
}
