/*
 * A SaoItem whose layout carries a button. The button's text comes from the saoButtonText
 * attribute or from setText, and a tap calls the stored action with this item when the item's
 * action is enabled.
 */
package com.xa.kit.widget.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.xa.xdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row with a button at its end; a tap on the button runs the click action.
 */
public class ButtonSaoItem extends SaoItem {
    private Function1<? super ButtonSaoItem, Unit> clickAction;

    public ButtonSaoItem(Context context) {
        this(context, null);
    }

    public ButtonSaoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonSaoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.layout.kit_widget_saoitem_button);
        // Both the action and isActionEnabled are checked at tap time, so a tap before
        // setClickAction or while disabled does nothing.
        findViewById(R.id.btn_action).setOnClickListener(v -> {
            if (clickAction != null && isActionEnabled()) {
                clickAction.invoke(this);
            }
        });
        // a layout gives the button's text as saoButtonText
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonSaoItem);
        CharSequence text = a.getText(R.styleable.ButtonSaoItem_saoButtonText);
        a.recycle();
        // An absent attribute gives null, and the text from the layout file stays.
        if (text != null) {
            setText(text);
        }
    }

    public CharSequence getText() {
        return this.<Button>findViewById(R.id.btn_action).getText();
    }

    public void setText(CharSequence text) {
        this.<Button>findViewById(R.id.btn_action).setText(text);
    }

    public void setClickAction(Function1<? super ButtonSaoItem, Unit> action) {
        clickAction = action;
    }

    @Override
    protected void onActionStateChanged(boolean enabled) {
        // The button's own enabled state follows the item's, so a disabled item also shows a
        // disabled button.
        findViewById(R.id.btn_action).setEnabled(enabled);
    }
}
