/*
 * Base dialog fragment that makes dialogs cancelable and closes them on the first back-key press.
 * It also offers a title-bar shadow toggle and a guard for UI work that may run after the fragment
 * has detached.
 */
package com.ralranix.agri.operation.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup

import com.dorravia.support.design.dialog.XDialogFragment

open class BaseDialogFragment : XDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 返回键关闭对话框
        dialog.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                dismiss()
            }
            // Returning false leaves the key event unconsumed, so the dialog's own handling still
            // runs after dismiss.
            false
        }
        return dialog
    }

    /**
     * A shadow under the title bar (the first row of XDialogFragment's view) sets it apart from the content.
     */
    fun setTopBarShadowVisible(visible: Boolean) {
        ((view as? ViewGroup)?.getChildAt(0))?.elevation = if (visible) 4 * resources.displayMetrics.density else 0f
    }

    /**
     * Runs the action only while the fragment is added to its activity; otherwise the action is
     * dropped.
     */
    fun safeUI(action: () -> Unit) {
        if (isAdded) {
            action()
        }
    }
}
