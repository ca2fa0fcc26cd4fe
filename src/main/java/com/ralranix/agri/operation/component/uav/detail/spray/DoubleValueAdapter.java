/*
 * Maps a clamped double value onto integer seekbar ticks that step a fixed size up from the
 * minimum.
 */
package com.ralranix.agri.operation.component.uav.detail.spray;

import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IValueAdapter;

public class DoubleValueAdapter extends IValueAdapter<Double> {
    private Double mMin = 0d;
    private Double mMax = 100d;
    private Double mValue = 0d;
    private Double mStep = 1.0d;
    /**
     * setMin, setMax and setStep each recompute this, and it stays 0 until one of them runs.
     * Example: min 0, max 10 and step 0.5 give 20 ticks.
     */
    private int mTicks = 0;

    @Override
    public int getTicks() {
        return mTicks;
    }

    @Override
    public Double getMax() {
        return mMax;
    }

    @Override
    public void setMax(Double max) {
        mMax = max;
        mTicks = (int) ((mMax - mMin) / mStep);
    }

    @Override
    public Double getMin() {
        return mMin;
    }

    @Override
    public void setMin(Double min) {
        mMin = min;
        mTicks = (int) ((mMax - mMin) / mStep);
    }

    @Override
    public Double getValue() {
        return mValue;
    }

    @Override
    public void setValue(Double value) {
        mValue = Math.max(Math.min(value, mMax), mMin);
    }

    @Override
    public Double convert(int progress) {
        return mMin + progress * mStep;
    }

    @Override
    public int convertBack(Double value) {
        // Rounds to the nearest tick. With min 0 and step 0.5, the value 1.6 gives 3.2 + 0.5 =
        // 3.7, which casts to 3.
        return (int) ((value - mMin) / mStep + 0.5d);
    }

    @Override
    public void setStep(Double step) {
        mStep = step;
        mTicks = (int) ((mMax - mMin) / mStep);
    }
}
