/*
 * Two no-argument callbacks, onOpen and onClose, for implementers to supply.
 */
package com.ralranix.agri.operation.base.listener

interface OnUavDashBoardOpenListener {
    fun onOpen()
    fun onClose()
}
