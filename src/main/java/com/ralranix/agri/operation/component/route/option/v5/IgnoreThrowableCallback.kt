/*
 * Error callback that discards any throwable passed to it.
 */
package com.ralranix.agri.operation.component.route.option.v5

object IgnoreThrowableCallback : (Throwable) -> Unit {
	override fun invoke(it: Throwable) {
	}
}
