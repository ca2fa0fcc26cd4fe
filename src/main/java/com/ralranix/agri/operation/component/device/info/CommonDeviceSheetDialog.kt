/*
 * Shows a device's name and SN, with one action: remove. Remove deletes the device by id through
 * PrivateDB's device DAO, calls onDeviceRemoved, then dismisses the dialog.
 */
package com.ralranix.agri.operation.component.device.info

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.component.device.AbstractDeviceSheetDialog

class CommonDeviceSheetDialog : AbstractDeviceSheetDialog() {
    /**
     * Must be assigned before the view is initialized, since initView and removeDevice read it.
     */
    lateinit var device: Device
    override fun getLayoutId(): Int = R.layout.operation_dialog_bottom_sheet_device

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_name).text = device.name
        requireView().findViewById<TextView>(R.id.tv_sn).text = "SN: ${device.sn}"
    }

    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_remove).setOnClickListener {
            removeDevice()
        }
    }

    private fun removeDevice() {
        // The delete runs directly inside the click handler. If deleteById throws, onDeviceRemoved
        // and dismiss never run and the dialog stays open.
        val deviceDao = PrivateDB.getDatabase().deviceDao()
        deviceDao.deleteById(device.id)
        onDeviceRemoved()
        dismiss()
    }
}
