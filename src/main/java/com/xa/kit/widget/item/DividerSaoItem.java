/*
 * A frame view that inflates the section-title layout into itself and writes titles into that
 * layout's tv_title text view; the two shorter constructors chain to the three-argument one, so
 * inflation happens however the view is created.
 */
package com.xa.kit.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xa.xdk.R;

/**
 * The title over a section of rows.
 */
public class DividerSaoItem extends FrameLayout {
    public DividerSaoItem(Context context) {
        this(context, null);
    }

    public DividerSaoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerSaoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Using this frame as the root attaches the inflated views under it, which is what lets
        // setTitle find tv_title by id.
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_divider, this);
    }

    public void setTitle(CharSequence title) {
        this.<TextView>findViewById(R.id.tv_title).setText(title);
    }
}
