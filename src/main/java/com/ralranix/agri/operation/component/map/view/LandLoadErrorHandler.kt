/*
 * Reports a land-loading failure only by printing its stack trace.
 */
package com.ralranix.agri.operation.component.map.view

object LandLoadErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
