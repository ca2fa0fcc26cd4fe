/*
 * Forwards the error to the fragment's onSyncContractLandsError, which it reaches through four
 * outer links.
 */
package com.ralranix.agri.operation.component.task.land

internal class SyncLandsFallbackError(private val outer: SyncLandsErrorHandler) :
	(Throwable) -> Unit {

	override fun invoke(it: Throwable) {
		outer.outer.outer.outer.onSyncContractLandsError(it)
	}

}
