/*
 * Shows a name label with a numeric value and its unit, inflated from a layout into this frame.
 * The name comes from the NamedView name attribute at construction. Numbers are rendered through a
 * replaceable NumberFormat, while setText writes a raw string into the same value field.
 */
package com.ralranix.agri.operation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ralranix.agri.operation.R;
import com.dorravia.support.unit.Unit;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberNamedView extends FrameLayout {
    private TextView tv_name;
    private TextView tv_value;
    private TextView tv_unit;

    /**
     * Starts with no grouping and at most one fraction digit, so 1234.56 shows as "1234.6". A null
     * format makes setValue(Number) use String.valueOf instead.
     */
    private NumberFormat mNumberFormat;

    public NumberNamedView(Context context) {
        this(context, null);
    }

    public NumberNamedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberNamedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.named_view_number, this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_unit = (TextView) findViewById(R.id.tv_unit);

        mNumberFormat = new DecimalFormat();
        mNumberFormat.setGroupingUsed(false);
        mNumberFormat.setMaximumFractionDigits(1);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NamedView,
                defStyleAttr, 0);
        try {
            String name = a.getString(R.styleable.NamedView_name);
            // A missing attribute yields null, which setName turns into an empty label.
            setName(name);
        } finally {
            a.recycle();
        }
    }

    public void setName(String text) {
        tv_name.setText(text == null ? "" :text);
    }

    public void setName(@StringRes int resId) {
        tv_name.setText(resId);
    }

    public void setValue(Number value) {
        if (mNumberFormat == null) {
            tv_value.setText(String.valueOf(value));
        } else {
            tv_value.setText(mNumberFormat.format(value));
        }
    }

    /**
     * Bypasses the NumberFormat, so the string appears exactly as given.
     */
    public void setText(String value) {
        tv_value.setText(value);
    }


    /**
     * A null unit leaves the previous unit text in place. Pass null to setUnitText to clear it
     * instead.
     */
    public void setUnit(Unit unit) {
        if (unit != null) {
            setUnitText(unit.getSymbol());
        }
    }

    public void setUnitText(String unit) {
        tv_unit.setText(unit == null ? "" :unit);
    }

    public NumberFormat getNumberFormat() {
        return mNumberFormat;
    }

    public void setNumberFormat(NumberFormat format) {
        this.mNumberFormat = format;
    }

    public void setValueTextColor(int textColor){
        tv_value.setTextColor(textColor);
    }
}
