/*
 * Bottom sheet for one WG1 device that shows its name and serial and offers three actions: open
 * the info dialog, remove the device, or start a firmware upgrade. While resumed it listens on Bus
 * for UIUpdateEvent and enables the open and update controls only when the device is online. The
 * open action queries the device over the local session and hands the result to
 * WG1DeviceInfoFragment.
 */
package com.ralranix.agri.operation.component.device.info

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.AbstractDeviceSheetDialog
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGUpgradeActivity
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.wg.WGCommand
import com.ralranix.agri.operation.session.protocol.wg.WGCommandFactory
import com.ralranix.agri.operation.session.protocol.wg.WGCommands
import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit

import org.greenrobot.eventbus.Subscribe

class WG1DeviceSheetDialog : AbstractDeviceSheetDialog() {

    override fun getLayoutId(): Int {
        return R.layout.operation_dialog_bottom_sheet_device_wg1
    }

    /**
     * Must be assigned before the sheet's view is set up, because initView and every handler read
     * it. lateinit throws if it is still unset.
     */
    lateinit var device : Device

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.requireView().findViewById<TextView>(R.id.tv_name).text = device.name
        this.requireView().findViewById<TextView>(R.id.tv_sn).text = "SN ${device.sn}"
        // Enabled here, then overwritten by the online state in onResume.
        this.requireView().findViewById<ImageButton>(R.id.btn_open).isEnabled = true
    }

    override fun initListener() {
        this.requireView().findViewById<ImageButton>(R.id.btn_open).setOnClickListener { v ->
            this.startSetting()
        }
        this.requireView().findViewById<ImageButton>(R.id.btn_remove).setOnClickListener { v ->
            this.removeDevice()
        }

        this.requireView().findViewById<ImageButton>(R.id.btn_checkupdate).setOnClickListener {
            this.checkUpdate()
        }
    }

    override fun onResume() {
        super.onResume()
        // The handler ignores its event, so calling it once with UIUpdateEvent(0) syncs the
        // buttons immediately instead of waiting for a posted update. onPause unregisters, so
        // events sent while paused are missed, and the next resume re-syncs.
        Bus.register(this)
        this.onUIUpdateEvent(UIUpdateEvent(0))
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    private fun checkUpdate() {
        // An offline device gets a toast and the sheet stays open. Otherwise the sheet closes and
        // the upgrade screen receives the device address under ADDRESS.
        if (!this.device.online) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_107))
            return
        }

        dismiss()
        val intent = Intent(context, WGUpgradeActivity::class.java)
        intent.putExtra("ADDRESS", this.device.address)
        startActivity(intent)
    }

    private fun removeDevice() {
        // The row is deleted by id before the base class is notified, and only then does the sheet
        // close.
        PrivateDB.getDatabase().deviceDao().deleteById(device.id)
        this.onDeviceRemoved()
        dismiss()
    }

    private fun startSetting() {
        // The info query runs as a task. Success opens the info fragment, and any failure is
        // toasted with its exception class and message. The screen is kept, as the closed sheet has none.
        val host = requireActivity()
        Task.singleTask {
            // With no local session the task fails at once, and the error toast reads FAIL:
            // IllegalArgumentException: NO SESSION.
            val session = SessionManager.getLocalSession() ?: throw  IllegalArgumentException("NO SESSION")
            val ep = DLSMeshEndPoint(this.device.address)
            // A new ProtocolRetrofit is built on each call, with WGCommandFactory registered for
            // WGCommand. The WGCommands created from it send the request to the device's mesh
            // endpoint with a timeout of 1000.
            val cmds = ProtocolRetrofit.Builder().addCommandFactory(WGCommand::class.java, WGCommandFactory()).build().create(WGCommands::class.java)
            session.call(cmds.getDeviceInfo()).setTo(ep).timeout(1000).execute().getNotNullResult()
        }.success {
            val wg1Info = WG1DeviceInfoFragment()
            wg1Info.info = it as WGDeviceInfoResult
            wg1Info.show(host.supportFragmentManager)
        }.error {
            KitUtil.showErrorToast("FAIL: ${it.javaClass.simpleName}: ${it.message}")
        }.start()

        // Runs right after start(), without waiting for the query.
        dismiss()
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Only device.online is read. Each button and its label follow that value.
        val online = this.device.online
        this.requireView().findViewById<ImageButton>(R.id.btn_open).isEnabled = online
        this.requireView().findViewById<TextView>(R.id.tv_open).isEnabled = online
        this.requireView().findViewById<ImageButton>(R.id.btn_checkupdate).isEnabled = online
        this.requireView().findViewById<TextView>(R.id.tv_checkupdate).isEnabled = online
    }

}
