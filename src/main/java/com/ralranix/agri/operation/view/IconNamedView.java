/*
 * Shows an icon beside a value and a unit, all inflated from one layout into this frame. The
 * constructor reads the icon and its tint from the NamedView attributes. Numeric values pass
 * through a NumberFormat that callers can replace or clear with setNumberFormat, while string
 * values skip it. The unit can come from a Unit's symbol or from raw text.
 */
package com.ralranix.agri.operation.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.ralranix.agri.operation.R;
import com.dorravia.support.unit.Unit;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class IconNamedView extends FrameLayout {
    private ImageView iv_icon;
    private TextView tv_value;
    private TextView tv_unit;

    /**
     * Starts with no grouping and at most one fraction digit. When set to null, setValue(Number)
     * falls back to String.valueOf.
     */
    private NumberFormat mNumberFormat;

    public IconNamedView(Context context) {
        this(context, null);
    }

    public IconNamedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconNamedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.icon_view_number, this);

        iv_icon = (ImageView) findViewById(R.id.tv_id);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_unit = (TextView) findViewById(R.id.tv_unit);

        // With the default pattern and these settings, in a locale whose decimal separator is a
        // dot, 1234.56 prints as "1234.6" and 12.0 prints as "12".
        mNumberFormat = new DecimalFormat();
        mNumberFormat.setGroupingUsed(false);
        mNumberFormat.setMaximumFractionDigits(1);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NamedView,
                defStyleAttr, 0);
        try {
            int iconId = a.getResourceId(R.styleable.NamedView_icon,R.mipmap.ic_route_option_mode);
            setIcon(iconId);
            // The tint is read only above SDK 19, and setIconTint applies it only from Lollipop
            // on, so on SDK 20 the value is read but not applied. An absent attribute uses the
            // black operation color.
            if (Build.VERSION.SDK_INT > 19) {
                int iconTint = a.getResourceId(R.styleable.NamedView_icon_tint,R.color.operation_color_black);
                setIconTint(iconTint);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Takes a color resource id, not a color int. The id is resolved against the icon's context
     * and set as a single-color tint list.
     */
    private void setIconTint(int color) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            iv_icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(iv_icon.getContext(),color)));
        }
    }

    public void setIcon(Drawable drawable) {
        iv_icon.setImageDrawable(drawable);
    }

    public void setIcon(@DrawableRes int resourceId) {
        iv_icon.setImageResource(resourceId);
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


    /**
     * A null unit leaves the current unit text unchanged, whereas setUnitText(null) clears it to
     * an empty string.
     */
    public void setUnit(Unit unit) {
        if (unit != null) {
            setUnitText(unit.getSymbol());
        }
    }

    public void setUnitText(String unit) {
        tv_unit.setText(unit == null ? "" : unit);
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
