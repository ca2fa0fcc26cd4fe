/*
 * Runs once pairing succeeds: it announces success, saves the device to the personal database and
 * then closes both dialogs.
 */
package com.ralranix.agri.operation.component.device

import android.app.Dialog
import com.xa.xdk.common.Res
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.JsonUtils

class AddDeviceDiscoveryDialogGotoPairingDeviceOnPairingSuccess(
    private val dialog: AddDeviceDiscoveryDialog,
    private val pairDialog: Dialog,
    private val device: Device
) : Function0<Unit> {

    override fun invoke() {
        KitUtil.showToast(Res.getString(R.string.operation_0228_90))
        KitUtil.speak(Res.getString(R.string.operation_0228_90))

        // The device's tags must hold an IEndPoint under "endpoint", and the cast throws
        // otherwise, before either dialog is dismissed. The description is stored as Gson JSON,
        // with an empty string as fallback.
        PrivateDB.getDatabase().deviceDao().add(
            DeviceEntity(
                device.id,
                device.type,
                device.name,
                device.sn,
                (device.tags["endpoint"] as IEndPoint).address,
                byteArrayOf(),
                JsonUtils.gson.toJson(device.description) ?: "",
                System.currentTimeMillis()
            )
        )

        // The pairing dialog closes first, then the discovery dialog that opened it.
        pairDialog.dismiss()
        dialog.dismiss()
    }

}
