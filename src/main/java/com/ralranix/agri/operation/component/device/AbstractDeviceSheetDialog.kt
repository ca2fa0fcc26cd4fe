/*
 * Supplies a shared device bottom-sheet layout to subclasses, which call onDeviceRemoved to notify
 * one registered listener.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseSheetDialog

abstract class AbstractDeviceSheetDialog:BaseSheetDialog() {

    override fun getLayoutId(): Int {
        return R.layout.operation_dialog_bottom_sheet_device
    }

    /**
     * Only one listener is held; each setter call replaces the previous one.
     */
    private var onDeviceRemoveListener: OnDeviceRemovedListener? = null

    fun setOnDeviceRemovedListener(listener: OnDeviceRemovedListener) {
        this.onDeviceRemoveListener = listener
    }

    /**
     * Does nothing when no listener was set.
     */
    protected fun onDeviceRemoved() {
        onDeviceRemoveListener?.onDeviceRemoved()
    }

    interface OnDeviceRemovedListener {
        /**
         * listener of device removed
         */
        fun onDeviceRemoved()
    }

}
