/*
 * Bridges an integer progress position, such as a slider index, and a typed value that has bounds
 * and a step. Subclasses supply the two conversions. getProgress and setProgress go through those
 * conversions and through getValue and setValue. An optional formatter and listener each receive
 * the progress and value as a pair.
 */
package com.ralranix.agri.operation.component.uav.detail.spray.calibration;

import com.ralranix.agri.operation.base.listener.OnValueChangedListener;

public abstract class IValueAdapter<T> {
    private OnValueChangedListener<T> mOnValueChangedListener;
    private ValueFormatter<T> mValueFormatter;

    public abstract T getMax();

    public abstract void setMax(T t);

    public abstract T getMin();

    public abstract void setMin(T t);

    public abstract T getValue();

    public abstract void setValue(T t);

    /**
     * Maps a progress position to a value. setProgress hands the result to setValue, so any
     * clamping happens there.
     */
    public abstract T convert(int i);

    public abstract int convertBack(T t);

    public abstract int getTicks();

    public abstract void setStep(T t);

    /**
     * With no formatter set, this falls back to String.valueOf, which gives "null" for a null
     * value.
     */
    public String getFormattedValue() {
        if (getValueFormatter() != null) {
            return getValueFormatter().formatValue(getProgress(), getValue());
        }
        return String.valueOf(getValue());
    }

    public ValueFormatter<T> getValueFormatter() {
        return this.mValueFormatter;
    }

    public int getProgress() {
        return convertBack(getValue());
    }

    public void setProgress(int progress) {
        setValue(convert(progress));
    }

    public void setValueFormatter(ValueFormatter<T> formatter) {
        this.mValueFormatter = formatter;
    }

    /**
     * Does nothing when no listener is set. Otherwise it reports the progress, recomputed from the
     * current value, together with that value.
     */
    public void dispatchOnValueChanged() {
        if (getOnValueChangedListener() != null) {
            getOnValueChangedListener().onValueChangeCompleted(getProgress(), getValue());
        }
    }

    public OnValueChangedListener<T> getOnValueChangedListener() {
        return this.mOnValueChangedListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener<T> onValueChangedListener) {
        this.mOnValueChangedListener = onValueChangedListener;
    }

    public interface ValueFormatter<T> {
        String formatValue(int i, T t);
    }
}
