package com.ralranix.agri.operation.component.task.land

/**
 * On a load failure, it ignores the error and queues ClearLandsOnError through the fragment's
 * safeUI.
 */
internal class LoadLandsErrorCallback(val outer: LandListFragmentV2) : (Throwable) -> Unit {

	override fun invoke(it: Throwable) {
		outer.safeUI(ClearLandsOnError(this))
	}

}
