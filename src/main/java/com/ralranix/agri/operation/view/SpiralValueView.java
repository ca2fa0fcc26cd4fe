/*
 * Shows two values that share one unit text, inflated from a layout into this relative layout.
 * Both unit views receive the same text, color and size, while each value has its own setters.
 * Double values are converted with FloatFormat.f1 before display. No custom attributes are read,
 * so initial text and styling come from the layout. The create factory fills in the values and the
 * unit for instances built in code.
 */
package com.ralranix.agri.operation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralranix.agri.common.utils.FloatFormat;
import com.ralranix.agri.operation.R;

public class SpiralValueView extends RelativeLayout {
    private TextView tv_value;
    private TextView tv_unit;
    private TextView tv_value2;
    private TextView tv_unit2;

    public SpiralValueView(@NonNull Context context) {
        // This constructor inflates the layout and looks up the views itself instead of chaining,
        // and passes a null AttributeSet and style 0 to the parent.
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.layout_spiral_value_view, this);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_value2 = (TextView) findViewById(R.id.tv_value2);
        tv_unit2 = (TextView) findViewById(R.id.tv_unit2);
    }

    public SpiralValueView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpiralValueView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_spiral_value_view, this);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_value2 = (TextView) findViewById(R.id.tv_value2);
        tv_unit2 = (TextView) findViewById(R.id.tv_unit2);
    }

    /**
     * Builds a view with the one-argument constructor, then sets the first value, the second value
     * and the shared unit text in that order.
     */
    public static SpiralValueView create(@NonNull Context context, String value, String value2, String unit) {
        SpiralValueView view = new SpiralValueView(context);
        view.setValue(value);
        view.setValue2(value2);
        view.setUnit(unit);
        return view;
    }

    public void setUnit(String unit) {
        // Only tv_unit is checked for null, but the text goes to both unit views.
        if (tv_unit != null) {
            tv_unit.setText(unit);
            tv_unit2.setText(unit);
        }
    }

    public void setUnitColor(@ColorInt int color) {
        if (tv_unit != null && tv_unit2 != null) {
            tv_unit.setTextColor(color);
            tv_unit2.setTextColor(color);
        }
    }

    public void setUnitSize(float size) {
        if (tv_unit != null && tv_unit2 != null) {
            // setTextSize(float) takes scaled pixels, so a size of 12 means 12sp on both unit
            // views.
            tv_unit.setTextSize(size);
            tv_unit2.setTextSize(size);
        }
    }

    public void setValue(String value) {
        if (tv_value != null) {
            tv_value.setText(value);
        }
    }

    public void setValueColor(@ColorInt int color) {
        if (tv_value != null) {
            tv_value.setTextColor(color);
        }
    }

    public void setValueSize(float size) {
        if (tv_value != null) {
            tv_value.setTextSize(size);
        }
    }

    public void setValue2(String value) {
        if (tv_value2 != null) {
            tv_value2.setText(value);
        }
    }

    public void setValue2Color(@ColorInt int color) {
        if (tv_value2 != null) {
            tv_value2.setTextColor(color);
        }
    }

    public void setValue2Size(float size) {
        if (tv_value2 != null) {
            tv_value2.setTextSize(size);
        }
    }

    /**
     * Converts the number with FloatFormat.f1 and passes the result to setValue, so nothing
     * happens when the value view is missing.
     */
    public void setDoubleValue(double value) {
        setValue(FloatFormat.f1(value));
    }

    public void setDoubleValue2(double value2) {
        setValue2(FloatFormat.f1(value2));
    }
}
