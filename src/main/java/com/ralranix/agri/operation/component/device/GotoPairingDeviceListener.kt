package com.ralranix.agri.operation.component.device

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.base.util.kit.KitUtil

/**
 * Follows the pairing of a discovered device: success saves it and closes both dialogs, an error
 * is shown, and a cancel closes the progress dialog.
 */
class GotoPairingDeviceListener(
    private val dialog: AddDeviceDiscoveryDialog,
    private val pairDialog: DevicePairingProgressDialog
) : DevicePairingProgressDialog.OnDevicePairingListener {

    override fun onPairingSuccess(device: Device) {
        dialog.safeUI {
            AddDeviceDiscoveryDialogGotoPairingDeviceOnPairingSuccess(dialog, pairDialog.requireDialog(), device).invoke()
        }
    }

    override fun onPairingError(exception: Throwable) {
        dialog.safeUI {
            KitUtil.showErrorToast(exception.message ?: exception.toString())
        }
    }

    override fun onPairingCancel() {
        pairDialog.dismiss()
    }
}
