/*
 * Declares a single back-press callback that returns a Boolean to its caller.
 */
package com.ralranix.agri.operation.base.base

interface IHandleBackPressed {

    fun onBackPressed(): Boolean
}
