/*
 * Renders four spray units, each with pump, atomizer and health readouts, from one SpraySystemData
 * snapshot. The constructor binds each unit's container to a Part that holds its three icon and
 * text pairs. update then walks indices 0 to 3, picking an error, running or stopped drawable and
 * string for each pump and atomizer, and writes the scaled health factor. Visibility and click
 * handling apply to the whole root.
 */
package com.ralranix.agri.operation.component.uav.detail.spray;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xa.xdk.common.Res;
import com.ralranix.agri.common.utils.FloatFormat;
import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.model.uav.SpraySystemData;

/**
 * 喷洒系统示意图
 */
public class SprayDiagramV2 {
    private View root;
    /**
     * Order matters: index i here is index i in every SpraySystemData array.
     */
    private int[] partIds = new int[]{
            R.id.vg_m1,
            R.id.vg_m2,
            R.id.vg_m3,
            R.id.vg_m4
    };

    private Part[] parts = new Part[partIds.length];

    public SprayDiagramV2(View root) {
        this.root = root;
        parts[0] = new Part(root.findViewById(partIds[0]), false);
        // The middle two units are built reversed, which swaps the health and atomizer slots; the
        // pump sits in slot 2 in both layouts.
        parts[1] = new Part(root.findViewById(partIds[1]), true);
        parts[2] = new Part(root.findViewById(partIds[2]), true);
        parts[3] = new Part(root.findViewById(partIds[3]), false);
    }

    public void setVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
    }

    public void update(SpraySystemData spraySystemData) {
        // Each array must hold at least four entries, since the loop reads indices 0 to 3 without
        // checking the length.
        int[] pumpStatus = spraySystemData.getPumpStatus();
        int[] atomizerStatus = spraySystemData.getAtomizerStatus();
        int[] pumpSpeed = spraySystemData.getPumpSpeed();
        int[] atomizerSpeed = spraySystemData.getAtomizerSpeed();
        float[] health = spraySystemData.getFactor();
        for (int i = 0; i < 4; i++) {
            int srcId;
            String text;
            Part part = parts[i];
            // Status is checked before speed, so a positive status shows the error state even
            // while the speed is positive. Only a status of zero or less with a speed of zero or
            // less counts as stopped.
            if (pumpStatus[i] > 0) {
                srcId = R.drawable.operation_ic_spray_pump_error;
                text = Res.INSTANCE.getString(R.string.operation_0228_324);
            } else if (pumpSpeed[i] > 0) {
                srcId = R.drawable.operation_ic_spray_pump_running;
                text = Res.INSTANCE.getString(R.string.operation_0228_325);
            } else {
                srcId = R.drawable.operation_ic_spray_pump_stop;
                text = Res.INSTANCE.getString(R.string.operation_0228_326);
            }
            part.iv_pump.setImageResource(srcId);
            part.tv_pump.setText(text);


            if (atomizerStatus[i] > 0) {
                srcId = R.drawable.operation_ic_spray_atom_error;
                text = Res.INSTANCE.getString(R.string.operation_0228_324);
            } else if (atomizerSpeed[i] > 0) {
                srcId = R.drawable.operation_ic_spray_atom_running;
                text = Res.INSTANCE.getString(R.string.operation_0228_325);
            } else {
                srcId = R.drawable.operation_ic_spray_atom_stop;
                text = Res.INSTANCE.getString(R.string.operation_0228_326);
            }
            part.iv_atom.setImageResource(srcId);
            part.tv_atom.setText(text);

            srcId = R.drawable.operation_ic_spray_performance;
            part.iv_health.setImageResource(srcId);
            // The factor is multiplied by 1000 before formatting, so 0.0123 is passed to
            // FloatFormat.f2 as 12.3.
            part.tv_health.setText(FloatFormat.f2(health[i] * 1000));
        }
    }

    class Part {
        ImageView iv_pump, iv_atom, iv_health;
        TextView tv_pump, tv_atom, tv_health;

        /**
         * reverse chooses whether health or atomizer takes the first icon and text slot.
         */
        Part(View root, boolean reverse) {
            if (reverse) {
                iv_health = root.findViewById(R.id.iv_icon3);
                tv_health = root.findViewById(R.id.tv_text3);
                iv_pump = root.findViewById(R.id.iv_icon2);
                tv_pump = root.findViewById(R.id.tv_text2);
                iv_atom = root.findViewById(R.id.iv_icon1);
                tv_atom = root.findViewById(R.id.tv_text1);
            } else {
                iv_health = root.findViewById(R.id.iv_icon1);
                tv_health = root.findViewById(R.id.tv_text1);
                iv_pump = root.findViewById(R.id.iv_icon2);
                tv_pump = root.findViewById(R.id.tv_text2);
                iv_atom = root.findViewById(R.id.iv_icon3);
                tv_atom = root.findViewById(R.id.tv_text3);
            }
        }
    }
}
