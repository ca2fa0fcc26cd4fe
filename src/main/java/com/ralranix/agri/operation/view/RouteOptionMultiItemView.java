/*
 * Shows a name with two separate text values, inflated from a layout into this frame. The name
 * comes from the NamedView name attribute at construction. Each value is set on its own as a plain
 * string, with no number formatting.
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

public class RouteOptionMultiItemView extends FrameLayout {
    private TextView tv_name;
    private TextView tv_value_1;
    private TextView tv_value_2;

    public RouteOptionMultiItemView(Context context) {
        this(context, null);
    }

    public RouteOptionMultiItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteOptionMultiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.route_option_height_multi_item_view, this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_value_1 = (TextView) findViewById(R.id.tv_value_1);
        tv_value_2 = (TextView) findViewById(R.id.tv_value_2);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NamedView,
                defStyleAttr, 0);
        try {
            String name = a.getString(R.styleable.NamedView_name);
            // An absent attribute gives null, which setName replaces with an empty string.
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

    /**
     * The value is passed straight to the TextView, without the null-to-empty conversion that
     * setName applies.
     */
    public void setValue1(String value) {
        tv_value_1.setText(value);
    }

    public void setValue2(String value) {
        tv_value_2.setText(value);
    }
}
