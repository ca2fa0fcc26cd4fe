/*
 * Shows a dialog that edits one numeric value through a seekbar, plus and minus buttons, and a
 * horizontal drag anywhere on its content, all bound to an IValueAdapter that supplies the tick
 * count and progress. Every input path moves the seekbar, and the seekbar listener mirrors each
 * progress change into the adapter and the value text. Listeners are reached through
 * dispatchOnValueChanged only when an interaction ends. Title and unit are stored first and pushed
 * into their views once the dialog is attached, so they may be set before it is shown.
 */
package com.ralranix.agri.operation.component.uav.detail.spray;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.component.uav.detail.spray.calibration.IValueAdapter;
import com.ralranix.agri.operation.view.dialog.BaseOptionDialog;

public class CommonOptionDialogV2 extends BaseOptionDialog {
    private TextView tv_title;
    private TextView tv_unit;
    private TextView tv_value;
    private AppCompatSeekBar seekbar;
    /**
     * Replace this with setAdapter before the view is created: onCreateView reads the tick count
     * and progress only once, so a later swap leaves the seekbar on the old range.
     */
    private IValueAdapter<?> adapter = new DoubleValueAdapter();

    private String mTitle;
    private String mUnit;
    private int mHintTextId;
    private int mHintImageId;


    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_content_common_option, container, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Applies the title or unit that was stored before the view existed.
        this.setTitle(mTitle);
        tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        this.setUnit(mUnit);
        tv_value = (TextView) view.findViewById(R.id.tv_height);
        tv_value.setText(getAdapter().getFormattedValue());
        seekbar = (AppCompatSeekBar) view.findViewById(R.id.seekbar);
        seekbar.setMax(getAdapter().getTicks());
        seekbar.setProgress(getAdapter().getProgress());
        // Progress changes from any source, including the setProgress and incrementProgressBy
        // calls below, land in onProgressChanged, which updates the adapter and the text without
        // notifying. Notification is left to the end of each gesture.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getAdapter().setProgress(progress);
                tv_value.setText(getAdapter().getFormattedValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // At the end of a thumb drag this resyncs from the final position and notifies
                // once, even if the thumb returned to where it started.
                getAdapter().setProgress(seekBar.getProgress());
                tv_value.setText(getAdapter().getFormattedValue());
                getAdapter().dispatchOnValueChanged();
            }
        });


        ImageButton btn_increase = (ImageButton) view.findViewById(R.id.btn_increase);
        btn_increase.setOnClickListener(v -> {
            int progress = seekbar.getProgress();
            seekbar.incrementProgressBy(1);
            // incrementProgressBy clamps at 0 and at max, so at either end the progress does not
            // move and no change is dispatched.
            if (seekbar.getProgress() != progress) {
                getAdapter().setProgress(seekbar.getProgress());
                getAdapter().dispatchOnValueChanged();
            }
        });

        ImageButton btn_reduce = (ImageButton) view.findViewById(R.id.btn_reduce);
        btn_reduce.setOnClickListener(v -> {
            int progress = seekbar.getProgress();
            seekbar.incrementProgressBy(-1);
            if (seekbar.getProgress() != progress) {
                getAdapter().setProgress(seekbar.getProgress());
                getAdapter().dispatchOnValueChanged();
            }
        });


        // Horizontal drag across the dialog adjusts the seekbar; 600px covers the full range
        view.setOnTouchListener(new android.view.View.OnTouchListener() {
            int downProgress;
            float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        // Drag offsets are measured from the progress at touch-down, not added up
                        // across move events.
                        downProgress = seekbar.getProgress();
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        float mx = event.getX();
                        float my = event.getY();
                        float dx = mx - downX;
                        // Example: with max 100, downProgress 40 and the finger moved 150 px
                        // right, this gives 40 + 100 * 0.25 = 65. The int cast truncates toward
                        // zero, and setProgress clamps results outside the range.
                        double dp = downProgress + seekbar.getMax() * (dx / 600d);
                        seekbar.setProgress((int) dp);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float mx = event.getX();
                        float my = event.getY();
                        float dx = mx - downX;
                        double dp = downProgress + seekbar.getMax() * (dx / 600d);
                        seekbar.setProgress((int) dp);
                        // Dispatches only if the drag ended on a different tick than it started
                        // on.
                        if (seekbar.getProgress() != downProgress) {
                            getAdapter().setProgress(seekbar.getProgress());
                            getAdapter().dispatchOnValueChanged();
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });

        return view;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (!isAdded())
            return;
        if (tv_title != null) {
            // A null title is made INVISIBLE and keeps its space, while a null unit below is made
            // GONE and frees its space.
            if (title == null)
                tv_title.setVisibility(View.INVISIBLE);
            else {
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUnit(String unit) {
        mUnit = unit;
        if (!isAdded())
            return;
        if (tv_unit != null) {
            if (unit == null)
                tv_unit.setVisibility(View.GONE);
            else {
                tv_unit.setText(unit);
                tv_unit.setVisibility(View.VISIBLE);
            }
        }
    }

    public IValueAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(IValueAdapter<?> adapter) {
        this.adapter = adapter;
    }
}
