/*
 * Fills a device info dialog with the device's name. For device types 4100 and 4101 it also
 * enables the check-update controls. Tapping check-update closes the dialog and opens
 * RCUpgradeActivity, with the device type passed as the DEVICE_TYPE extra.
 */
package com.ralranix.agri.operation.component.device.info

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.device.AbstractDeviceSheetDialog
import com.ralranix.agri.operation.component.upgrade.v2.rc.RCUpgradeActivity

class ACBDeviceSheetDialog : AbstractDeviceSheetDialog() {
    /**
     * Must be assigned before the view is initialized, because initView and the click listener
     * both read it, and reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var device: Device
    override fun getLayoutId(): Int = R.layout.operation_dialog_bottom_sheet_device_acb

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_name).text = device.name

        // Only these device types can be upgraded from here
        when (device.type) {
            // Any other type leaves the check-update controls at whatever enabled state the layout
            // gives them.
            4100, 4101 -> {
                requireView().findViewById<TextView>(R.id.tv_sn).text = ""
                requireView().findViewById<ImageButton>(R.id.btn_checkupdate).isEnabled = true
                requireView().findViewById<TextView>(R.id.tv_checkupdate).isEnabled = true
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_sn).text = ""
            }
        }
    }

    override fun initListener() {

        requireView().findViewById<ImageButton>(R.id.btn_checkupdate).setOnClickListener {
            dismiss()
            val intent = Intent(context, RCUpgradeActivity::class.java)
            // The upgrade activity receives only the type, as an Int extra, and not the device's
            // SN or address.
            intent.putExtra("DEVICE_TYPE", device.type)
            startActivity(intent)
        }
    }
}
