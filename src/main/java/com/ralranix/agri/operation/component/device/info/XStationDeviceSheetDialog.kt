/*
 * Bottom sheet for an XStation device that shows a fixed localized name and the serial. Its
 * buttons open the station's home screen, remove the device, or start its upgrade. It registers no
 * event listener, so the open button stays enabled whatever the online state.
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
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.AbstractDeviceSheetDialog
import com.ralranix.agri.operation.component.upgrade.v2.dt.DTUpgradeActivity

class XStationDeviceSheetDialog : AbstractDeviceSheetDialog() {
    override fun getLayoutId(): Int {
        return R.layout.operation_dialog_bottom_sheet_device_xstation
    }

    /**
     * Must be set before the view is built, because initView and every handler read it.
     */
    lateinit var device : Device

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.requireView().findViewById<TextView>(R.id.tv_name).text = Res.getString(R.string.operation_xstation_device)
        this.requireView().findViewById<TextView>(R.id.tv_sn).text = "SN: ${this.device.sn}"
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

    /**
     * An offline device only gets a toast. Otherwise the sheet closes and the upgrade screen gets
     * the address under ADDRESS.
     */
    private fun checkUpdate() {
        if (!this.device.online) {
            KitUtil.showToast(Res.getString(R.string.operation_0228_107))
            return
        }

        dismiss()
        val intent = Intent(context, DTUpgradeActivity::class.java)
        intent.putExtra("ADDRESS", this.device.address)
        startActivity(intent)
    }

    private fun removeDevice() {
        // Deletes the stored row by id, notifies the base class, then closes the sheet.
        PrivateDB.getDatabase().deviceDao().deleteById(device.id)
        this.onDeviceRemoved()
        dismiss()
    }

    private fun startSetting() {
        // Navigates through the ARouter path /xstation/home, passing the serial as sn and the raw
        // address bytes as ip. The sheet closes afterwards.
        ARouter.getInstance().build("/xstation/home").withString("sn", device.sn).withByteArray("ip", device.address).navigation()
        dismiss()
    }
}
