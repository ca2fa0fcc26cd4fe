/*
 * Handles the multi-land delete button. With nothing selected it shows a toast and stops;
 * otherwise it asks for confirmation in a dialog. Only a Yes answer deletes the selected lands and
 * then closes multi-land editing, while No just dismisses the dialog.
 */
package com.ralranix.agri.mapping.ui.activity

import android.view.View
import com.ralranix.agri.mapping.R
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

class MultiLandsDeleteClickListener(private val activity: LandsActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (activity.landsAdapter.selector.selectedCount <= 0) {
            activity.kit.showToast(activity.getString(R.string.mapping_lands_none_selected))
            return
        }

        ConfirmDialogFragment().apply {
            show(this@MultiLandsDeleteClickListener.activity.supportFragmentManager)
            setMessage(this@MultiLandsDeleteClickListener.activity.getString(R.string.mapping_lands_confirm_to_delete_land))
            setCallback(object : DialogActionCallback {

                override fun onYes(xDialogFragment: XDialogFragment?) {
                    // The dialog goes away before deleteMultiLand runs, and editing is closed only
                    // after the deletion call returns.
                    xDialogFragment?.dismiss()
                    this@MultiLandsDeleteClickListener.activity.deleteMultiLand()
                    this@MultiLandsDeleteClickListener.activity.onMultiLandEditClose()
                }

                override fun onNo(xDialogFragment: XDialogFragment?) {
                    xDialogFragment?.dismiss()
                }

            })

        }
    }

}
