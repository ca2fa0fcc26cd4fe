/*
 * Integer adapter whose bounds are 0 to 100 with step 1 until they are changed. Each bound or step
 * setter recomputes the tick count, and setValue clamps into the bounds.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration;

public class IntegerValueAdapter extends IValueAdapter<Integer> {
    private int mMax = 100;
    private int mMin = 0;
    private int mStep = 1;
    /**
     * Stays 0 until setMax, setMin or setStep runs. Each recomputes it as (max - min) / step with
     * integer division: min 10, max 50, step 5 gives 8. A step of 0 makes this division throw
     * ArithmeticException.
     */
    private int mTicks = 0;
    private int mValue = 0;

    public int getTicks() {
        return this.mTicks;
    }

    public Integer getMax() {
        return Integer.valueOf(this.mMax);
    }

    public void setMax(Integer max) {
        this.mMax = max.intValue();
        this.mTicks = (this.mMax - this.mMin) / this.mStep;
    }

    public Integer getMin() {
        return Integer.valueOf(this.mMin);
    }

    public void setMin(Integer min) {
        this.mMin = min.intValue();
        this.mTicks = (this.mMax - this.mMin) / this.mStep;
    }

    public Integer getValue() {
        return Integer.valueOf(this.mValue);
    }

    public void setValue(Integer value) {
        this.mValue = Math.max(Math.min(value.intValue(), this.mMax), this.mMin);
    }

    public Integer convert(int progress) {
        return Integer.valueOf(this.mMin + (this.mStep * progress));
    }

    public int convertBack(Integer value) {
        // Rounds halves up for non-negative offsets. With min 10 and step 5, value 22 gives 2.4 +
        // 0.5, truncated to 2, and 23 gives 3.1, truncated to 3.
        return (int) ((((double) (value.intValue() - this.mMin)) / this.mStep) + 0.5d);
    }

    public void setStep(Integer step) {
        this.mStep = step.intValue();
        this.mTicks = (this.mMax - this.mMin) / this.mStep;
    }
}
