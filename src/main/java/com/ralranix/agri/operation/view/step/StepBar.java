/*
 * Draws the steps of a StepAdapter as a row of equal-width labels and rebuilds them whenever the
 * adapter reports a change. attach stores the adapter and registers update as its observer, so
 * gotoStep, nextStep and setCurrentStepState all redraw the bar.
 */
package com.ralranix.agri.operation.view.step;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with the name of each step of a {@link StepAdapter}, coloured by its state: grey waiting,
 * blue current, green done, red failed.
 */
public class StepBar extends LinearLayout {

    private StepAdapter adapter;

    public StepBar(Context context) {
        this(context, null);
    }

    public StepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void attach(StepAdapter adapter) {
        this.adapter = adapter;
        // Registering first lets later adapter changes reach this bar, and the update right after
        // draws the current state at once.
        adapter.registerObserver(this::update);
        update();
    }

    private void update() {
        // Each update throws away every label and rebuilds the row from the adapter, so the bar
        // keeps no step state of its own.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // 8 dp converted to pixels for this screen, for example 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            Step step = adapter.getStep(i);
            TextView tv = new TextView(getContext());
            tv.setText((i + 1) + ". " + step.getName());
            tv.setPadding(padding, padding, padding, padding);
            tv.setTextColor(colorOf(step.getState()));
            tv.setSelected(i == adapter.getCurrentStepIndex());
            // Width 0 with weight 1 gives each label an equal share of the row.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * The idle state and any unknown state both fall to the default colour.
     */
    private static int colorOf(int state) {
        switch (state) {
            case Step.STATE_RUNNING:
                return Color.parseColor("#FF1565C0");
            case Step.STATE_SUCCESS:
                return Color.parseColor("#FF2E7D32");
            case Step.STATE_FAILED:
                return Color.parseColor("#FFC62828");
            default:
                return Color.parseColor("#FF757575");
        }
    }
}
