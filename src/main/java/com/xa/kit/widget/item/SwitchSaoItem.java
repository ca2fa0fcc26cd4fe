package com.xa.kit.widget.item;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.xa.xdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row with an on/off switch; a tap by the user runs the changed action with the new state
 * (setting checked in code runs nothing).
 */
public class SwitchSaoItem extends SaoItem {
    private Function1<? super SwitchSaoItem, Unit> changedAction;
    private boolean settingChecked;

    public SwitchSaoItem(Context context) {
        this(context, null);
    }

    public SwitchSaoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchSaoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.layout.kit_widget_saoitem_switch);
        this.<SwitchCompat>findViewById(R.id.sw_switch).setOnCheckedChangeListener((v, isChecked) -> {
            if (!settingChecked && changedAction != null) {
                changedAction.invoke(this);
            }
        });
        // Every row's switch has the same id, so a restored view state would set them all alike and
        // run their actions; the rows take their state from setChecked only.
        findViewById(R.id.sw_switch).setSaveEnabled(false);
    }

    public boolean getChecked() {
        return this.<SwitchCompat>findViewById(R.id.sw_switch).isChecked();
    }

    public void setChecked(boolean checked) {
        settingChecked = true;
        this.<SwitchCompat>findViewById(R.id.sw_switch).setChecked(checked);
        settingChecked = false;
    }

    public void setSwitchChangedAction(Function1<? super SwitchSaoItem, Unit> action) {
        changedAction = action;
    }

    @Override
    protected void onActionStateChanged(boolean enabled) {
        findViewById(R.id.sw_switch).setEnabled(enabled);
    }
}
