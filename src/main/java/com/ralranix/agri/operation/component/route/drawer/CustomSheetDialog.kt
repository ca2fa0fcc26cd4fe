package com.ralranix.agri.operation.component.route.drawer

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralranix.agri.operation.base.base.BaseSheetDialog

/**
 * A bottom sheet that opens fully and stays open while its content is dragged, so a list inside it
 * can be reordered by dragging without the sheet following the finger.
 */
abstract class CustomSheetDialog : BaseSheetDialog() {

    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    override fun onStart() {
        super.onStart()
        val bottomSheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        sheetCallback?.let { behavior.removeBottomSheetCallback(it) }
        val callback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(sheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(sheet: View, slideOffset: Float) {
            }
        }
        behavior.addBottomSheetCallback(callback)
        sheetCallback = callback
    }
}
