/*
 * Declares callbacks that a keyboard host runs for left and right actions.
 */
package com.ralranix.agri.mapping.delegae

interface IKeyboardDelegate {
    fun setLeftAction(action: () -> Unit)
    fun setRightAction(action: () -> Unit)
}
