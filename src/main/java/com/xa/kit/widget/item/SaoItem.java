package com.xa.kit.widget.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xa.xdk.R;

/**
 * A settings row of the kit: a title, an optional description (hidden while empty) and the
 * row's own control, inflated from layoutId. The control reacts only while the row is both
 * enabled and action-clickable.
 */
abstract class SaoItem extends FrameLayout {
    private boolean actionClickable = true;

    SaoItem(Context context, AttributeSet attrs, int defStyleAttr, int layoutId) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(layoutId, this);
        setDescription(null);
        // a layout gives the title as android:text
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();
        if (title != null) {
            setTitle(title);
        }
    }

    public CharSequence getTitle() {
        return this.<TextView>findViewById(R.id.tv_title).getText();
    }

    public void setTitle(CharSequence title) {
        this.<TextView>findViewById(R.id.tv_title).setText(title);
    }

    public CharSequence getDescription() {
        return this.<TextView>findViewById(R.id.tv_description).getText();
    }

    public void setDescription(CharSequence description) {
        TextView view = findViewById(R.id.tv_description);
        view.setText(description);
        view.setVisibility(description == null || description.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public boolean isActionClickable() {
        return actionClickable;
    }

    public boolean getActionClickable() {
        return actionClickable;
    }

    public void setActionClickable(boolean actionClickable) {
        this.actionClickable = actionClickable;
        onActionStateChanged(actionClickable && isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (getChildCount() == 0) {
            return;
        }
        findViewById(R.id.tv_title).setEnabled(enabled);
        onActionStateChanged(actionClickable && enabled);
    }

    /**
     * Whether the row's control may be used now.
     */
    protected boolean isActionEnabled() {
        return actionClickable && isEnabled();
    }

    protected abstract void onActionStateChanged(boolean enabled);
}
