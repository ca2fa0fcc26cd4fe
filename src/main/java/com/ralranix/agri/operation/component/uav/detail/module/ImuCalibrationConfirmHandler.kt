/*
 * Yes-button callback of the IMU confirmation dialog. It ignores the dialog and calls
 * startCalibrateIMU on the listener's module.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.base.widget.dialog.YesNoDialog

class ImuCalibrationConfirmHandler(private val listener: ImuCalibrationClickListener) :
    (YesNoDialog) -> Unit {
    override fun invoke(it: YesNoDialog) {
        listener.module.startCalibrateIMU()
    }
}
