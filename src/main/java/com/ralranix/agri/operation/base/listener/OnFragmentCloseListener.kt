/*
 * Plain, non-functional interface with a single no-argument onClose callback.
 */
package com.ralranix.agri.operation.base.listener

interface OnFragmentCloseListener {
    fun onClose()
}
