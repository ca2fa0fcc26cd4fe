/*
 * Device dialog for an RTK device with three actions: open its settings through an ARouter route,
 * remove it from PrivateDB, or launch XRTKUpgradeActivity with its address. initView sets first
 * enabled states. Every onResume and every UIUpdateEvent received while resumed then overwrites
 * them from device.online. Type 65544 never gets check-update enabled. The dialog registers with
 * Bus in onResume and unregisters in onPause, so events are handled only in between.
 */
package com.ralranix.agri.operation.component.device.info

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.xa.xdk.common.Res
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.AbstractDeviceSheetDialog
import com.ralranix.agri.operation.component.upgrade.v2.xrtk.XRTKUpgradeActivity

import org.greenrobot.eventbus.Subscribe

class RTKDeviceSheetDialog : AbstractDeviceSheetDialog() {
    /**
     * Must be assigned before the view is initialized, because every method here reads it.
     */
    lateinit var device: Device

    override fun getLayoutId(): Int = R.layout.operation_dialog_bottom_sheet_device_rtk

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_name).text = device.name

        // Bluetooth-connected RTK has no SN and cannot be upgraded here
        if (device.type == 65544) {
            requireView().findViewById<TextView>(R.id.tv_sn).text = "Bluetooth"
            requireView().findViewById<ImageButton>(R.id.btn_checkupdate).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_checkupdate).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.tv_sn).text = "SN ${device.sn}"
        }
        // This is provisional: onResume calls onUIUpdateEvent, which resets btn_open to
        // device.online.
        requireView().findViewById<ImageButton>(R.id.btn_open).isEnabled = true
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
        // A locally built event refreshes the controls right away on resume, instead of waiting
        // for the next posted event.
        onUIUpdateEvent(UIUpdateEvent(0L))
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register in onResume, so each resume registers exactly once.
        Bus.unregister(this)
    }

    private fun checkUpdate() {
        // Rechecked at click time because device.online can change after the button was enabled.
        // When offline, a toast shows and the dialog stays open.
        if (!device.online) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_107))
            return
        }
        dismiss()
        val intent = Intent(context, XRTKUpgradeActivity::class.java)
        // Unlike the ACB dialog, the upgrade screen is given the device address, not its type.
        intent.putExtra("ADDRESS", device.address)
        startActivity(intent)
    }

    private fun removeDevice() {
        val deviceDao = PrivateDB.getDatabase().deviceDao()
        // Same order as the common dialog: delete by id, notify through onDeviceRemoved, then
        // dismiss.
        deviceDao.deleteById(device.id)
        onDeviceRemoved()
        dismiss()
    }

    private fun startSetting() {
        // Type, SN and address go as route extras. Navigation is requested before dismiss closes
        // the dialog.
        ARouter.getInstance().build("/rtkbasesetting/home")
            .withInt("device_type", device.type)
            .withString("device_sn", device.sn)
            .withByteArray("device_address", device.address).navigation()
        dismiss()
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // The event's value is ignored, and any UIUpdateEvent re-reads device.online. This runs
        // after initView, so it decides the final enabled state of all four controls; the
        // check-update ones stay disabled for Bluetooth-connected RTK.
        val enable = device.online
        requireView().findViewById<ImageButton>(R.id.btn_open).isEnabled = enable
        requireView().findViewById<TextView>(R.id.tv_open).isEnabled = enable
        // For example, an online device of type 65544 gets open enabled but check-update disabled,
        // and an offline device of any type gets all four controls disabled.
        requireView().findViewById<ImageButton>(R.id.btn_checkupdate).isEnabled = enable && device.type != 65544
        requireView().findViewById<TextView>(R.id.tv_checkupdate).isEnabled = enable && device.type != 65544
    }
}
