/*
 * Restarts the activity's UI looper and then picks how to open a session. Wi-Fi or emulator mode
 * opens one directly, while USB needs a working device first.
 */
package com.ralranix.agri.operation.component.device

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

internal class ResumeSessionStarter(
    private val activity: DeviceActivity,
) : () -> Unit {

    override fun invoke() {
        activity.uiLooper.start()
        if (activity.isWiFi() || activity.userEmulator) {
            activity.openSession({
                // canAddDevice becomes true only here, after a Wi-Fi or emulator session has
                // started.
                activity.canAddDevice = true
                activity.onSessionStarted()
            })
        } else {
            // Cleared before the USB check, so adding devices stays disabled on every USB path.
            activity.canAddDevice = false
            if (activity.isUsbDeviceOK()) {
                activity.openSession({
                    activity.onSessionStarted()
                })
            } else {
                // No session is opened in this case. The user only sees the no-connection toast.
                KitUtil.showErrorToast(Res.getString(R.string.operation_device_usb_noconnection))
            }
        }
    }
}
