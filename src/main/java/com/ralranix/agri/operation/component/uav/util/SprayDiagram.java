/*
 * Drives a spray-system panel of four pump slots and four atomizer slots under one root view. The
 * constructor finds each slot by id and caches its icon, value and unit views in a Part. update
 * walks the four indices. For each slot it picks an icon from status and speed, then writes either
 * the current in mA or the speed in RPM, depending on the showMa flag.
 */
package com.ralranix.agri.operation.component.uav.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.agri.operation.R;
import com.ralranix.agri.operation.base.model.uav.SpraySystemData;

public class SprayDiagram {
    private final int SPRAY_UNITS = 4;
    public Part[] atomParts = new Part[this.SPRAY_UNITS];
    /**
     * Runs parallel to pumpIds: index i of each array names the views for unit i. Both arrays hold
     * SPRAY_UNITS entries.
     */
    private int[] atomIds = new int[]{R.id.m1_atom, R.id.m2_atom, R.id.m3_atom, R.id.m4_atom};
    private int[] pumpIds = new int[]{R.id.m1_pump, R.id.m2_pump, R.id.m3_pump, R.id.m4_pump};
    public Part[] pumpParts = new Part[this.SPRAY_UNITS];
    private View root;
    private boolean showMa = false;

    public class Part {
        public ImageView iv_icon;
        public TextView tv_unit;
        public TextView tv_value;

        public Part(View root) {
            // The icon is the child with id tv_id inside the slot, cast to ImageView.
            this.iv_icon = (ImageView) root.findViewById(R.id.tv_id);
            this.tv_value = (TextView) root.findViewById(R.id.tv_value);
            this.tv_unit = (TextView) root.findViewById(R.id.tv_unit);
        }
    }

    public SprayDiagram(View root) {
        this.root = root;
        for (int i = 0; i < this.SPRAY_UNITS; i++) {
            this.pumpParts[i] = new Part(root.findViewById(this.pumpIds[i]));
            this.atomParts[i] = new Part(root.findViewById(this.atomIds[i]));
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.root.setOnClickListener(clickListener);
    }

    /**
     * Only stores the flag; the panel shows the new choice on the next update call.
     */
    public void setShowMa(boolean showMa) {
        this.showMa = showMa;
    }

    public void update(SpraySystemData data) {
        // Every array is read at indices 0 to 3, so each must hold at least SPRAY_UNITS entries or
        // the loop throws ArrayIndexOutOfBoundsException.
        int[] pumpStatus = data.getPumpStatus();
        int[] atomizerStatus = data.getAtomizerStatus();
        int[] pumpSpeed = data.getPumpSpeed();
        int[] atomizerSpeed = data.getAtomizerSpeed();
        int[] pumpCurrent = data.getPumpCurrent();
        int[] atomizerCurrent = data.getAtomizerCurrent();
        for (int i = 0; i < this.SPRAY_UNITS; i++) {
            int res;
            Part part = this.pumpParts[i];
            // Status takes priority over speed. A positive status shows the error icon even while
            // the speed is positive. Otherwise a positive speed shows the running icon, and a zero
            // or negative speed shows the idle icon.
            if (pumpStatus[i] > 0) {
                res = R.mipmap.ic_uav_spray_pump_error;
            } else if (pumpSpeed[i] > 0) {
                res = R.mipmap.ic_uav_spray_pump_running;
            } else {
                res = R.mipmap.ic_uav_spray_pump;
            }
            part.iv_icon.setImageResource(res);
            if (this.showMa) {
                part.tv_value.setText(String.valueOf(pumpCurrent[i]));
                part.tv_unit.setText("mA");
            } else {
                part.tv_value.setText(String.valueOf(pumpSpeed[i]));
                part.tv_unit.setText("RPM");
            }
            part = this.atomParts[i];
            if (atomizerStatus[i] > 0) {
                res = R.mipmap.ic_uav_spray_atomizer_error;
            } else if (atomizerSpeed[i] > 0) {
                res = R.mipmap.ic_uav_spray_atomizer_running;
            } else {
                res = R.mipmap.ic_uav_spray_atomizer;
            }
            part.iv_icon.setImageResource(res);
            if (this.showMa) {
                part.tv_value.setText(String.valueOf(atomizerCurrent[i]));
                part.tv_unit.setText("mA");
            } else {
                part.tv_value.setText(String.valueOf(atomizerSpeed[i]));
                part.tv_unit.setText("RPM");
            }
        }
    }
}
