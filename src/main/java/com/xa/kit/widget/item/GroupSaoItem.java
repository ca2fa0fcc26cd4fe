package com.xa.kit.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A group of rows shown or hidden together, one under the other.
 */
public class GroupSaoItem extends LinearLayout {
    public GroupSaoItem(Context context) {
        this(context, null);
    }

    public GroupSaoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
