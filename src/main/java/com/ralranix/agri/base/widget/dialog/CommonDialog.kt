package com.ralranix.agri.base.widget.dialog

import androidx.fragment.app.FragmentManager

/**
 * A BaseDialog whose show() hands back the dialog itself, typed as the subclass.
 */
abstract class CommonDialog<T : CommonDialog<T>> : BaseDialog() {

    /**
     * Shows this dialog under its class's simple name; does nothing without a manager.
     */
    @Suppress("UNCHECKED_CAST")
    fun show(manager: FragmentManager?): T {
        if (manager != null && !isAdded) {
            show(manager, javaClass.simpleName)
        }
        return this as T
    }
}
