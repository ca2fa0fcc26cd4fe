/*
 * Click handler for IMU calibration. While the UAV is in the air it only shows a toast; otherwise
 * it asks for confirmation before calibration starts.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.view.View
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

class ImuCalibrationClickListener(val module: DetailFragmentModule) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This check runs on every click, before any dialog.
        if (module.uav.isOnTheAir()) {
            KitUtil.showToast(R.string.temp_2)
            return
        }
        Dialogs.warningYesNo(R.string.temp_3)
            .setOnYesClick(ImuCalibrationConfirmHandler(this))
            .show(module.parentFragmentManager)
    }
}
