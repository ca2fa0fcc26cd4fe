/*
 * Shows the measuring panel, with the current distance and area as text and four buttons. The
 * buttons close the tool, undo the last point, add the map centre as a point, or clear all points.
 * Each button calls into the MeasureMapTool given through setMeasureMapTool and then refreshes the
 * text from it. The panel slides in and out and consumes touches on itself.
 */
package com.dorravia.support.map.osmdroid.maptool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MeasureFragment extends Fragment {
    /**
     * Set by MeasureMapTool before the fragment is added; it must be non-null when onCreateView
     * runs.
     */
    MeasureMapTool mTool;

    private View btn_close;
    private View btn_undo;
    private View btn_mark;
    private View btn_clear;

    private TextView tv_distance;
    private View ly_areasize;
    private TextView tv_areasize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maptool_measure_panel, container, false);

        tv_distance = view.findViewById(R.id.tv_distance);
        // The first text comes straight from the formatted strings with no negative check. The
        // tool clears its points just before adding the panel, so both values start at zero.
        tv_distance.setText(mTool.getDistanceString());

        ly_areasize = view.findViewById(R.id.ly_areasize);
        tv_areasize = view.findViewById(R.id.tv_areasize);
        tv_areasize.setText(mTool.getAreaSizeString());

        btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTool != null) {
                    // close removes the overlay, empties the points and removes this fragment by
                    // its tag.
                    mTool.close();
                }
            }
        });

        btn_undo = view.findViewById(R.id.btn_undo);
        btn_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a point can make the remaining geometry valid or invalid again, so both
                // texts are redrawn.
                mTool.removeLastPoint();
                showMeasures();
            }
        });

        btn_mark = view.findViewById(R.id.btn_mark);
        btn_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTool != null) {
                    // Adds the point under the crosshair at the map centre. A point equal to the
                    // last one, or one past the list's capacity, is dropped, so the shown values
                    // may not change.
                    mTool.addPointFromMap();
                    showMeasures();
                }
            }
        });

        btn_clear = view.findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTool != null) {
                    // Empties the points and repaints the map; the texts then show zero.
                    mTool.clear();
                    showMeasures();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning true marks each touch as handled here, so taps on blank parts of the panel are
        // not passed on to views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume all touches on the panel.
                return true;
            }
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // enter is true when the fragment is being added, which gives slide_up; removal gets
        // slide_down.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the tool's distance and area after undo, mark or clear. After a click the fragment may
     * already be detached, so its text views are only touched while it is added. A negative value
     * means the geometry is invalid: the invalid text is shown and the activated state is set so
     * the layout can style the error.
     */
    private void showMeasures() {
        if (!isAdded()) {
            return;
        }
        if (mTool.getDistance() < 0) {
            tv_distance.setText(R.string.maptool_measure_invalid);
            tv_distance.setActivated(true);
        } else {
            tv_distance.setText(mTool.getDistanceString());
            tv_distance.setActivated(false);
        }
        if (mTool.getAreaSize() < 0) {
            tv_areasize.setText(R.string.maptool_measure_invalid);
            tv_areasize.setActivated(true);
        } else {
            tv_areasize.setText(mTool.getAreaSizeString());
            tv_areasize.setActivated(false);
        }
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads the tool at
     * once.
     */
    public void setMeasureMapTool(MeasureMapTool tool) {
        mTool = tool;
    }
}
