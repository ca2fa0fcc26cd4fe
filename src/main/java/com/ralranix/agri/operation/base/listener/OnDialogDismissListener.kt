/*
 * Callback interface with a single no-argument onDismiss method for implementers to supply.
 */
package com.ralranix.agri.operation.base.listener

interface OnDialogDismissListener {
    fun onDismiss();
}
