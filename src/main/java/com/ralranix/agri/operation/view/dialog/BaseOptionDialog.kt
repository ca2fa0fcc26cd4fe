/*
 * Bottom-sheet dialog base with a light dim behind it and a sheet that cannot be swiped to hidden.
 * It also keeps a cancel-on-swipe flag that callers can set and read.
 */
package com.ralranix.agri.operation.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View

import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseOptionDialog : BottomSheetDialogFragment() {

    private var mCancelOnSwipedDown = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of 0.2 only lightly darkens the screen behind the sheet; the !! throws if
        // the dialog has no window.
        dialog.window!!.setDimAmount(0.2f)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (dialog != null) {
            val bottomSheet =
                dialog?.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Not hideable means dragging down stops at the collapsed state instead of hiding
                // the sheet.
                behavior?.isHideable = false
            }
        }
    }

    fun isCancelOnSwipedDown(): Boolean {
        return mCancelOnSwipedDown
    }

    fun setCancelOnSwipedDown(cancelOnSwipedDown: Boolean) {
        mCancelOnSwipedDown = cancelOnSwipedDown
    }
}
