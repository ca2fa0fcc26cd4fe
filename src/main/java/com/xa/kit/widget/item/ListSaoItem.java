/*
 * A single-choice row built on SaoItem with the list layout. A tap on the row or on its radio
 * button goes through runChecker, which calls the stored action with this row only when an action
 * is set and isActionEnabled is true. The checked state lives in the radio button itself, which
 * getChecked and setChecked read and write.
 */
package com.xa.kit.widget.item;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.xa.xdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row of a single-choice list: a check mark that the owner sets, and a checker action that a
 * tap on the row runs.
 */
public class ListSaoItem extends SaoItem {
    private Function1<? super ListSaoItem, Unit> checkerAction;

    public ListSaoItem(Context context) {
        this(context, null);
    }

    public ListSaoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSaoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.layout.kit_widget_saoitem_list);
        setOnClickListener(v -> runChecker());
        // The radio button handles its own clicks, and those would not reach the row's listener,
        // so it gets the same runChecker call.
        findViewById(R.id.rb_checker).setOnClickListener(v -> runChecker());
    }

    private void runChecker() {
        if (checkerAction != null && isActionEnabled()) {
            checkerAction.invoke(this);
        }
    }

    public boolean getChecked() {
        return this.<AppCompatRadioButton>findViewById(R.id.rb_checker).isChecked();
    }

    public void setChecked(boolean checked) {
        this.<AppCompatRadioButton>findViewById(R.id.rb_checker).setChecked(checked);
    }

    public void setCheckerClickAction(Function1<? super ListSaoItem, Unit> action) {
        checkerAction = action;
    }

    @Override
    protected void onActionStateChanged(boolean enabled) {
        findViewById(R.id.rb_checker).setEnabled(enabled);
    }
}
