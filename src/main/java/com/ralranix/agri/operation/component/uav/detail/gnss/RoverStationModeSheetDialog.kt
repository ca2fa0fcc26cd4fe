/*
 * Shows a bottom sheet with two clickable rows and forwards each tap to actionListener as onLocal
 * or onShare.
 */
package com.ralranix.agri.operation.component.uav.detail.gnss

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog

class RoverStationModeSheetDialog : BaseSheetDialog() {

    /**
     * Optional; if it is null when a row is tapped, the tap does nothing.
     */
    var actionListener: OnActionListener? = null

    override fun getLayoutId(): Int =
            R.layout.operation_dialog_bottom_sheet_connect_rover_rtk_station

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Each click handler reads actionListener at tap time, so the listener can be set or
        // changed after the view is created.
        requireView().findViewById<ConstraintLayout>(R.id.btn_local).setOnClickListener {
            actionListener?.onLocal()
        }
        requireView().findViewById<ConstraintLayout>(R.id.btn_share).setOnClickListener {
            actionListener?.onShare()
        }
    }

    interface OnActionListener {
        fun onLocal()
        fun onShare()
    }
}
