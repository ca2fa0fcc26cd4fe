/*
 * Provides a bottom sheet dialog fragment base that applies a custom theme, dims the screen behind
 * it to 0.2, and stops the user from hiding the sheet by dragging. show(manager) does nothing when
 * the manager is null; otherwise it tags the fragment with the runtime class's simple name.
 */
package com.ralranix.agri.operation.view.dialog.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralranix.agri.operation.R

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {
    var isCancelOnSwipedDown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog builds the dialog, or the theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.Base_BottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window!!.setDimAmount(0.2F)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog == null) {
            return
        }
        val bottomSheet = this.dialog?.findViewById<View>(
            com.google.android.material.R.id
                .design_bottom_sheet
        )
        if (bottomSheet != null) {
            // A sheet that cannot be hidden cannot be swiped away.
            BottomSheetBehavior.from(bottomSheet).isHideable = false
        }
    }

    fun show(manager: FragmentManager?) {
        if (manager == null) {
            return
        }
        show(manager, this.javaClass.simpleName)
    }
}
