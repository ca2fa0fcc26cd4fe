/*
 * Functional callback with one no-argument method, so a lambda can implement it.
 */
package com.ralranix.agri.operation.base.listener

fun interface OnCloseListener {
    fun onClose()
}
