/*
 * Draws a vertical distance diagram: a drone image near the bottom, one short colored bar per
 * distance reading above it, and a graduated meter scale on each side of the bars. onDraw places
 * the drone first. It then recomputes the total width of the bar columns from the current array,
 * draws the bars and finally the scales, which read that width so they sit just outside the
 * columns. Distances map linearly from 0 at the bottom of the track to maxDistance at its top. The
 * track height is the view height minus paddings, the drone image and viewportPadding.
 */
package com.ralranix.agri.operation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralranix.agri.operation.R;

import java.text.NumberFormat;

/**
 * XSense地图图表
 */

public class XSenseMapDiagramView extends View {

    /**
     * Bit-style bar colors are picked by distance / maxDistance: close below 0.33, mid below 0.66,
     * far otherwise.
     */
    public static final int COLOR_FAR = 0xcc2c9c47;
    public static final int COLOR_MID = 0xccffdd00;
    public static final int COLOR_CLOSE = 0xcce60000;

    /**
     * Thickness in pixels of each bit-style bar; half of it is the gap between bar columns.
     */
    public static final int BIT_SIZE = 4;
    /**
     * The track is split into this many equal blocks, one tick each; with maxDistance 20 each
     * block is 1 m.
     */
    private int maxBlocks = 20;
    private int graduationColor = 0xffcccccc;
    private int graduationSize = 20;

    private int indicatorWidth = 30;
    private int indicatorSpace = BIT_SIZE / 2;
    /**
     * Total width of all bar columns, recomputed in onDraw from the array length. The value from
     * the last non-empty array stays when distances later becomes null or empty.
     */
    private int widthOfIndicators = 60;
    private int viewportPadding = 30;
    /**
     * Negative, so the drone image sits 40 pixels above the bottom padding; measuring subtracts it
     * to add that room back.
     */
    private int offsetUavDrawable = -40;

    private float maxDistance = 20f;
    private boolean showIndicator = true;

    /**
     * Null or empty means no bars are drawn.
     */
    private float[] distances = null;
    private NumberFormat numberFormat;
    private Paint paint;
    private Drawable uavDrawable;
    private Paint textPaint;

    /**
     * Keeps the given array and requests a redraw; later writes into the same array only show on a
     * following redraw.
     */
    public void setDistances(float[] distances) {
        this.distances = distances;
        invalidate();
    }

    public XSenseMapDiagramView(Context context) {
        this(context, null);
    }

    public XSenseMapDiagramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XSenseMapDiagramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Drawing, track length and measuring all read this image's intrinsic size.
        uavDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_uav_arms_no_propeller);
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Scale labels use the default locale, with at most one decimal and no grouping
        // separators, e.g. 15 or 12.5.
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setGroupingUsed(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout editor previews get sample readings so the bars show without live data.
        if (isInEditMode()) {
            distances = new float[]{15, 15, 15, 12, 16, 18, 20, 15};
        }

        drawUav(canvas);
        if (distances != null && distances.length > 0) {
            // Must run before bars and scales are drawn, since both are positioned from it; e.g. 8
            // columns give 30 * 8 + 2 * 7 = 254 pixels.
            widthOfIndicators = indicatorWidth * distances.length + indicatorSpace * (distances.length - 1);
            if (showIndicator) {
                drawBitStyleIndicators(canvas, distances);
            }
        }

        // Scales are drawn even without data, spaced by the last computed column width.
        drawGraduation(canvas);
    }

    /**
     * Does not invalidate; the change shows on the next redraw.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    private void drawGraduation(Canvas canvas) {
        // The paint is shared with the bars, so style, stroke and color are set again on every
        // call.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(graduationColor);
        textPaint.setColor(graduationColor);
        textPaint.setTextSize(20);
        int height = getTrackLength();
        // A whole number of pixels, because the track length is a multiple of maxBlocks.
        float blockHeight = height / (float) maxBlocks;
        int top = getPaddingTop() + viewportPadding;

        // Left scale starts two tick lengths left of the columns. Example: width 400 with
        // 254-pixel columns gives (400 - 254) / 2 - 40 = 33, so its ticks span 33 to 53, 20 pixels
        // before the first column at 73.
        int graduationLeft = (widthOfIndicators != 0 ? (getWidth() - widthOfIndicators) : (getWidth() - 2 * 40)) / 2 - 2 * graduationSize;
        // Right scale starts one tick length past the columns: (400 + 254) / 2 + 20 = 347, 20
        // pixels after the columns end at 327.
        int graduationRight = ((widthOfIndicators != 0 ? (getWidth() + widthOfIndicators) : (getWidth() + 2 * 40)) / 2) + graduationSize;

        int bottom = (int) (top + maxBlocks * blockHeight);

        for (int i = 0; i <= maxBlocks; i++) {
            float y = top + i * blockHeight;

            // Every fifth tick is full length and labeled on both sides; the rest are half length,
            // on the side facing the columns.
            if (i % 5 == 0) {
                canvas.drawLine(graduationLeft, y, graduationLeft + graduationSize, y, paint);
                canvas.drawLine(graduationRight, y, graduationRight + graduationSize, y, paint);

                // Labels count down from the top: i = 0 gives maxDistance, i = 5 gives 20 / 20 *
                // 15 = 15m, and i = maxBlocks gives 0m.
                String distanceTipText = numberFormat.format((maxDistance / maxBlocks) * (maxBlocks - i)) +"m";
                // The left label ends 4 pixels before its tick. The +7 lowers the baseline so the
                // 20-pixel text sits around the tick line.
                canvas.drawText(distanceTipText, graduationLeft - textPaint.measureText(distanceTipText) - 4, y + 7, textPaint);
                canvas.drawText(distanceTipText, graduationRight + graduationSize, y + 7, textPaint);
            } else {
                canvas.drawLine(graduationLeft + (graduationSize / 2), y, graduationLeft + graduationSize, y, paint);
                canvas.drawLine(graduationRight, y, graduationRight + (graduationSize / 2), y, paint);
            }

        }
        // Vertical spines along the inner ends of both scales frame the track.
        canvas.drawLine(graduationLeft + graduationSize, top, graduationLeft + graduationSize, bottom, paint);
        canvas.drawLine(graduationRight, top, graduationRight, bottom, paint);
    }

    private int getTrackLength() {
        // Space from the top padding plus viewportPadding down to the drone image, e.g. 500 - 0 -
        // 100 - 0 - 30 = 370. It is rounded down to 360 so every block is whole.
        int height = getHeight() - getPaddingTop() - uavDrawable.getIntrinsicHeight() - getPaddingBottom() - viewportPadding;
        return (height / maxBlocks) * maxBlocks;
    }

    private void drawBitStyleIndicators(Canvas canvas, float[] distances) {
        int trackLength = getTrackLength();

        for (int i = 0; i < distances.length; i++) {
            float distance = distances[i];

            // Readings beyond the scale get no bar; negative readings clamp to 0 and sit at the
            // bottom of the track.
            if (distance > maxDistance) {
                continue;
            }

            float indicatorPercent = distance / maxDistance;
            float f = Math.max(Math.min(indicatorPercent, 1), 0);

            // Columns are centered as a group: with 8 columns on a 400-pixel width, column 0
            // starts at 200 - 127 = 73 and each next one 32 pixels further right.
            int left = getWidth() / 2 - widthOfIndicators / 2 + (indicatorWidth + indicatorSpace) * i;
            // The bar's bottom edge lies at the reading's height on the scale. Example: 15 m of 20
            // on a 360 track with a 30 top offset gives f = 0.75 and top = 30 + 90 - 4 = 116;
            // since f is at least 0.66, it is COLOR_FAR.
            int top = (int) (getPaddingTop() + viewportPadding + (trackLength * (1 - f))) - BIT_SIZE;
            int right = left + indicatorWidth;
            int bottom = top + BIT_SIZE;

            int color = COLOR_FAR;

            if (f < 0.33f) {
                color = COLOR_CLOSE;
            } else if (f < 0.66f) {
                color = COLOR_MID;
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Fills whole blocks from the bottom up to the reading instead of drawing one bar; readings at
     * or above maxDistance fill the full column.
     */
    private void drawRadarStyleIndicators(Canvas canvas, float[] distances) {
        float minDistance = Integer.MAX_VALUE;
        for (float distance : distances) {
            if (distance <= minDistance) {
                minDistance = distance;
            }
        }

        int trackLength = getTrackLength();

        for (int i = 0; i < distances.length; i++) {
            float distance = distances[i];

            float distancePercent = distance / maxDistance;
            float f = Math.max(Math.min(distancePercent, 1), 0);

            float step = (float) trackLength / (float) maxBlocks;

            // Block j = 0 is the bottom one. A block is filled while j / maxBlocks is below the
            // reading's share, so 10 m of 20 fills blocks 0 to 9.
            for (int j = 0; j < maxBlocks; j++) {

                float jf = (float) j / (float) maxBlocks;

                if (jf < f || distance >= maxDistance) {
                    int centerX = getWidth() / 2;
                    int top = (int) (getPaddingTop() + viewportPadding + (maxBlocks - 1 - j) * step);
                    int left = centerX - widthOfIndicators / 2 + (indicatorWidth + indicatorSpace) * i;
                    // Each block is shortened by indicatorSpace / 2 = 1 pixel, leaving a gap to
                    // the block above.
                    int bottom = (int) (top + step - indicatorSpace / 2);
                    int right = left + indicatorWidth;

                    int color = COLOR_FAR;
                    if (jf < 0.33f) {
                        color = COLOR_MID;
                    } else if (jf < 0.66f) {
                        color = COLOR_CLOSE;
                    }

                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color);
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        }

    }

    private void drawUav(Canvas canvas) {
        // Left edge that centers the image horizontally.
        int centerX = (getWidth() - uavDrawable.getIntrinsicWidth()) / 2;
        int top = getHeight() - getPaddingBottom() - uavDrawable.getIntrinsicHeight() + offsetUavDrawable;
        int left = centerX;
        int right = centerX + uavDrawable.getIntrinsicWidth();
        int bottom = top + uavDrawable.getIntrinsicHeight();
        uavDrawable.setBounds(left, top, right, bottom);
        uavDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions follow the same rule: the spec size when EXACTLY, otherwise the size the
        // drone image needs.
        setMeasuredDimension(measure(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private int measure(int measureSpec) {
        int result = 0;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Needed size is paddings, image, viewportPadding and the 40 pixels from
            // offsetUavDrawable, e.g. 0 + 100 + 0 + 30 + 40 = 170. UNSPECIFIED uses it as is;
            // AT_MOST caps it.
            result = getPaddingTop() + uavDrawable.getIntrinsicHeight()
                    + getPaddingBottom() + viewportPadding - offsetUavDrawable;
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // At exactly this height, getTrackLength yields 40 pixels, two per block.
            result = getPaddingTop() + uavDrawable.getIntrinsicHeight()
                    + getPaddingBottom() + viewportPadding - offsetUavDrawable;
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
