// Stand-in for AVLoadingIndicatorView's Indicator (library not served): draws one animation frame.
package com.wang.avi;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Indicator {
    /** Draws the frame at phase (0..1) into a width x height box with paint. */
    public abstract void draw(Canvas canvas, Paint paint, int width, int height, float phase);
}
