/*
 * Handles an error only by printing its stack trace and does not rethrow.
 */
package com.ralranix.agri.operation.component.device

internal object UiUpdateError : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
