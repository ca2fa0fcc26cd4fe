package com.xa.kit.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xa.xdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row showing a value (text, with an optional icon before it); with a click action it shows an
 * arrow and a tap on the row runs the action.
 */
public class TextSaoItem extends SaoItem {
    private Function1<? super TextSaoItem, Unit> clickAction;

    public TextSaoItem(Context context) {
        this(context, null);
    }

    public TextSaoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSaoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.layout.kit_widget_saoitem_text);
        findViewById(R.id.iv_arrow).setVisibility(View.GONE);
    }

    public CharSequence getText() {
        return this.<TextView>findViewById(R.id.tv_text).getText();
    }

    public void setText(CharSequence text) {
        this.<TextView>findViewById(R.id.tv_text).setText(text);
    }

    public void setTextColor(int color) {
        this.<TextView>findViewById(R.id.tv_text).setTextColor(color);
    }

    /**
     * The icon before the value; 0 removes it.
     */
    public void setTextIcon(int resId) {
        ImageView icon = findViewById(R.id.iv_text_icon);
        if (resId == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(resId);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickAction(Function1<? super TextSaoItem, Unit> action) {
        clickAction = action;
        setOnClickListener(v -> {
            if (clickAction != null && isActionEnabled()) {
                clickAction.invoke(this);
            }
        });
        onActionStateChanged(isActionEnabled());
    }

    @Override
    protected void onActionStateChanged(boolean enabled) {
        findViewById(R.id.iv_arrow).setVisibility(clickAction != null && enabled ? View.VISIBLE : View.GONE);
    }
}
