/*
 * Shows a value and a unit, inflated from a layout into this relative layout. The attribute
 * constructor reads the value and unit text, colors and sizes from the ValueView attributes. It
 * falls back to theme-resolved colors and to sizes of 14sp and 6sp. The one-argument constructor
 * reads nothing and leaves the layout defaults. Numbers are turned into text through FloatFormat
 * before reaching setValue.
 */
package com.ralranix.agri.operation.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.ralranix.agri.common.utils.FloatFormat;
import com.ralranix.agri.operation.R;

public class ValueView extends RelativeLayout {
    private TextView tv_value;
    private TextView tv_unit;

    public ValueView(@NonNull Context context) {
        // Skips attribute reading entirely, so text, colors and sizes stay as the layout defines
        // them.
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.layout_value_view, this);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
    }

    public ValueView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ValueView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_value_view, this);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_unit = (TextView) findViewById(R.id.tv_unit);

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(   attrs,
                R.styleable.ValueView,
                defStyleAttr, 0);
        if(a != null){
            try {
                String value = a.getString(R.styleable.ValueView_vv_value);
                // An absent color falls back to a color resource resolved against this context's
                // theme.
                int valueColor = a.getColor(R.styleable.ValueView_vv_value_color, ResourcesCompat.getColor(getResources(), R.color.operation_color_text_enabled, theme));
                // If the attribute is absent, 14sp is used. Whatever is returned is in pixels
                // and is applied to the text as pixels.
                float valueSize = a.getDimension(R.styleable.ValueView_vv_value_size, spToPx(14));
                setValue(value);
                setValueColor(valueColor);
                setPxTextSize(tv_value, valueSize);

                String unit = a.getString(R.styleable.ValueView_vv_unit);
                int unitColor = a.getColor(R.styleable.ValueView_vv_unit_color, ResourcesCompat.getColor(getResources(), R.color.operation_color_text_title, theme));
                // The unit defaults to 6sp converted to pixels, and both sizes are applied in
                // pixels by setPxTextSize.
                float unitSize = a.getDimension(R.styleable.ValueView_vv_unit_size, spToPx(6));
                setUnit(unit);
                setUnitColor(unitColor);
                setPxTextSize(tv_unit, unitSize);
            }finally {
                a.recycle();
            }
        }
    }

    public void setUnit(String unit){
        if(tv_unit!=null){
            tv_unit.setText(unit);
        }
    }

    public void setUnitColor(@ColorInt int color){
        if (tv_unit != null) {
            tv_unit.setTextColor(color);
        }
    }

    /**
     * Takes sp, as TextView.setTextSize(float) does, unlike the pixel sizes read from attributes,
     * so 12 means 12sp.
     */
    public void setUnitSize(float size){
        if (tv_unit != null) {
            tv_unit.setTextSize(size);
        }
    }

    public void setValue(String value){
        if(tv_value!=null){
            tv_value.setText(value);
        }
    }

    /**
     * Returns the shown text with surrounding whitespace trimmed. It returns null only if the
     * value view was not found.
     */
    public String getValue(){
        if(tv_value!=null){
           return tv_value.getText().toString().trim();
        }
        return null;
    }

    public void setValueColor(@ColorInt int color){
        if(tv_value!=null){
            tv_value.setTextColor(color);
        }
    }

    public void setValueSize(float size){
        if(tv_value!=null){
            tv_value.setTextSize(size);
        }
    }

    public void setDoubleValue(double value) {
        setValue(FloatFormat.f1( value));
    }

    /**
     * Scales by the display's metrics, so at a scaled density of 2 and the default font scale,
     * 14sp becomes 28px.
     */
    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private static void setPxTextSize(TextView tv, float px) {
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /**
     * Converts with FloatFormat.f0 instead of f1 and passes the result to setValue, so it has the
     * same null guard on the value view.
     */
    public void setIntegerValue(double value) {
        setValue(FloatFormat.f0( value));
    }
}
