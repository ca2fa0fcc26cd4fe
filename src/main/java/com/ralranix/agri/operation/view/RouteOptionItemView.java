/*
 * Shows one route option as a name, a value and an optional extra text, inflated from a layout
 * into this frame. The name is read from the NamedView name attribute at construction. Numeric
 * values pass through a replaceable NumberFormat, string values are shown as given, and the extra
 * text hides itself when it is empty.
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

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RouteOptionItemView extends FrameLayout {
    private TextView tv_name;
    private TextView tv_value;
    private TextView tv_other;

    /**
     * Defaults to no grouping and at most one fraction digit. For example, 0.25 shows as "0.2"
     * under the default half-even rounding. A null format makes setValue(Number) use
     * String.valueOf.
     */
    private NumberFormat mNumberFormat;

    public RouteOptionItemView(Context context) {
        this(context, null);
    }

    public RouteOptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteOptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.operation_widget_route_option_item, this);

        tv_name = findViewById(R.id.tv_name);
        tv_value = findViewById(R.id.tv_value);
        tv_other = findViewById(R.id.tv_other);

        mNumberFormat = new DecimalFormat();
        mNumberFormat.setGroupingUsed(false);
        mNumberFormat.setMaximumFractionDigits(1);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NamedView,
                defStyleAttr, 0);
        try {
            String name = a.getString(R.styleable.NamedView_name);
            // Null when the attribute is absent, which setName shows as an empty name.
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

    public void setValue(String value) {
        tv_value.setText(value);
    }

    public void setOtherText(String value) {
        if(value == null || value.isEmpty()){
            // INVISIBLE rather than GONE keeps the extra text's space in the layout, so the other
            // fields do not shift when it is hidden.
            tv_other.setVisibility(INVISIBLE);
        }else{
            tv_other.setVisibility(VISIBLE);
            tv_other.setText(value);
        }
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
