/*
 * Shows a fixed-size popup with three device actions (connect, settings and details) and forwards
 * each tap to a caller-supplied callback before closing itself. The constructor inflates the
 * layout, sizes the window from two dimension resources, gives it a transparent background and
 * lets outside taps close it, then wires the three buttons. Callers assign onActionCallBack and
 * can change the connect label or enable and disable the settings and details buttons while the
 * popup exists.
 */
package com.ralranix.agri.mapping.ui.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.mapping.R

class DevicePopupWindow(context: Context) : PopupWindow(context) {
    private val uiHelper: UIHelper
    private val connectBtn: Button
    private val settingBtn: Button
    private val detailsBtn: Button
    /**
     * Optional; while it is null a button tap only dismisses the popup.
     */
    var onActionCallBack: OnActionCallBack? = null

    /**
     * A disabled button gets no clicks, so onSettingDevice cannot fire while this is false.
     */
    fun setSettingEnable(isSettingEnable: Boolean) {
        settingBtn.isEnabled = isSettingEnable
    }

    fun setDetailsEnable(isDetailsEnable: Boolean) {
        detailsBtn.isEnabled = isDetailsEnable
    }

    fun setConnectText(text: String) {
        connectBtn.text = text
    }

    /**
     * Connect maps to onConnectDevice, settings to onSettingDevice and details to onEnterDevice.
     */
    interface OnActionCallBack {
        fun onConnectDevice()
        fun onSettingDevice()
        fun onEnterDevice()
    }

    init {
        uiHelper = UIHelper(context)
        val params = uiHelper.getDimens(R.dimen.mapping_device_context_menu_width)
        val height = uiHelper.getDimens(R.dimen.mapping_device_context_menu_height)
        width = params.toInt()
        setHeight(height.toInt())
        // The transparent drawable gives the window a background without painting over the
        // inflated layout.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        // Inflated without a parent because the popup itself becomes its container through
        // setContentView.
        val contentView = uiHelper.inflate(R.layout.mapping_layout_popup_device, null)
        setContentView(contentView)
        connectBtn = contentView.findViewById<View>(R.id.mapping_btn_popup_device_connect) as Button
        settingBtn = contentView.findViewById<View>(R.id.mapping_btn_popup_device_setting) as Button
        detailsBtn = contentView.findViewById<View>(R.id.mapping_btn_popup_device_details) as Button
        // Each listener calls the callback first and dismisses afterwards, so the callback runs
        // while the popup is still showing.
        connectBtn.setOnClickListener { v ->
            if (onActionCallBack != null) {
                onActionCallBack!!.onConnectDevice()
            }
            dismiss()
        }
        settingBtn.setOnClickListener { v ->
            if (onActionCallBack != null) {
                onActionCallBack!!.onSettingDevice()
            }
            dismiss()
        }
        detailsBtn.setOnClickListener { v ->
            if (onActionCallBack != null) {
                onActionCallBack!!.onEnterDevice()
            }
            dismiss()
        }
    }
}
