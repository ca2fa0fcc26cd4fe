/*
 * Bottom sheet for one remote-controller device: shows its name and serial number, and offers
 * open, remove and update-check buttons. The device field must be set before the view is built.
 * While the sheet is resumed it listens on the bus for UI update events, which turn the update
 * button on or off from the device's online flag. "Open" sends a device-info command to the local
 * endpoint over the local session in a background task and reports the result as a toast.
 */
package com.ralranix.agri.operation.component.rc

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.AbstractDeviceSheetDialog
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGRCUpgradeActivity
import com.ralranix.agri.operation.session.protocol.wg.WGCommand
import com.ralranix.agri.operation.session.protocol.wg.WGCommandFactory
import com.ralranix.agri.operation.session.protocol.wg.WGCommands
import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import org.greenrobot.eventbus.Subscribe

class WG1RCSheetDialog : AbstractDeviceSheetDialog() {
    override fun getLayoutId(): Int {
        return R.layout.operation_dialog_bottom_sheet_device_wg1_rc
    }

    /**
     * Must be assigned before the sheet is shown. Every handler reads it, and an unset value
     * throws UninitializedPropertyAccessException.
     */
    lateinit var device: Device
    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_name).text = device.name
        requireView().findViewById<TextView>(R.id.tv_sn).text = "SN ${device.sn}"

        requireView().findViewById<ImageButton>(R.id.btn_open).let {
            it.isEnabled = true
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_open).setOnClickListener {
            startSetting()
        }
        requireView().findViewById<ImageButton>(R.id.btn_remove).setOnClickListener {
            removeDevice()
        }
        requireView().findViewById<ImageButton>(R.id.btn_checkupdate).setOnClickListener {
            checkUpdate()
        }
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)
        // Calls the handler once with a placeholder event, so the update button matches the online
        // state right away, without waiting for a bus event.
        onUIUpdateEvent(
            UIUpdateEvent(
                0L
            )
        )
    }

    override fun onPause() {
        super.onPause()
        // Unregistering on pause pairs with registering on resume, so no bus events reach a paused
        // sheet.
        Bus.unregister(this)
    }

    private fun checkUpdate() {
        // Offline devices get a toast and the sheet stays open; online ones close it and open the
        // upgrade screen.
        if (!device.online) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_107))
            return
        }

        dismiss()
        Log.i("DEBUG", "ADDRESS Size:" + device.address.size)
        startActivity(Intent(context, WGRCUpgradeActivity::class.java))
    }

    private fun removeDevice() {
        val dao = PrivateDB.getDatabase().deviceDao()
        // Deletes the stored record by id, then notifies the base class before closing the sheet.
        dao.deleteById(device.id)
        onDeviceRemoved()
        dismiss()
    }

    // Queries the device info from the local endpoint over the local session
    private fun startSetting() {
        Task.singleTask {
            // Without a local session, the block throws IllegalArgumentException "NO SESSION". If
            // that reaches the error callback, the toast reads "FAIL: IllegalArgumentException: NO
            // SESSION".
            val controller = SessionManager.getLocalSession() ?: throw IllegalArgumentException("NO SESSION")
            val localEP = XLinkEndPoint.getLocal()
            val call = ProtocolRetrofit.Builder()
                .addCommandFactory(WGCommand::class.java, WGCommandFactory()).build()
                .create(WGCommands::class.java)
                .getDeviceInfo()
            // Sends the command to the local endpoint with a timeout of 1000. The value becomes
            // the task result given to the success callback.
            val rs = controller.call(call).setTo(localEP).timeout(1000).execute().getNotNullResult()
            rs
        }
            .success {
                Log.i("DEBUG", "Result :$it")
                // Shows the returned DeviceId converted through HexString.valueOf.
                KitUtil.showToast("OK: ${HexString.valueOf(it.DeviceId)}")
            }.error {
                KitUtil.showErrorToast("FAIL: ${it.javaClass.simpleName}: ${it.message}")
            }.start()
        // The sheet closes right after the task starts, without waiting. The success or error
        // toast appears after it is gone.
        dismiss()
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        val online = device.online

        requireView().findViewById<ImageButton>(R.id.btn_checkupdate).isEnabled = online
        requireView().findViewById<TextView>(R.id.tv_checkupdate).isEnabled = online
    }
}
