package com.ralranix.agri.base.widget;

/**
 * Maps a seek bar's progress (0 to getTicks()) to values of T and back, formats values for
 * display and tells a listener when the value changes through the bar.
 */
public abstract class XSeekBarAdapter<T> {

    public interface ValueTextFormatter<T> {
        default String format(T value) {
            return String.valueOf(value);
        }

        default String format(XSeekBarAdapter<T> adapter, int progress, T value) {
            return format(value);
        }
    }

    public interface OnValueChangedListener<T> {
        void onValueChanged(XSeekBarAdapter<T> adapter, int progress, T value);
    }

    private ValueTextFormatter<T> valueFormatter = new ValueTextFormatter<T>() {
    };
    private OnValueChangedListener<T> onValueChangedListener;

    public ValueTextFormatter<T> getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueTextFormatter<T> valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setOnValueChangedListener(OnValueChangedListener<T> listener) {
        this.onValueChangedListener = listener;
    }

    public abstract void setMax(T max);

    public abstract T getMax();

    public abstract void setMin(T min);

    public abstract T getMin();

    public abstract void setValue(T value);

    public abstract void setStep(T step);

    public abstract T getValue();

    public abstract int getTicks();

    /** The progress of a value. */
    public abstract int convertBack(T value);

    /** The value at a progress. */
    public abstract T convert(int progress);

    public String format(int progress) {
        return valueFormatter.format(this, progress, convert(progress));
    }

    /**
     * Called by the seek bar when the user moves it: stores the value and tells the listener.
     */
    public void onProgressChanged(int progress) {
        T value = convert(progress);
        setValue(value);
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(this, progress, getValue());
        }
    }
}
