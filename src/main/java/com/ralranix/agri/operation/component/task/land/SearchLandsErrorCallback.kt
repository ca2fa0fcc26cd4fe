package com.ralranix.agri.operation.component.task.land

/**
 * On a search failure, it ignores the error and runs ClearSearchLandsOnError through safeUI.
 */
internal class SearchLandsErrorCallback(val outer: LandListFragmentV2) :
	(Throwable) -> Unit {

	override fun invoke(it: Throwable) {
		outer.safeUI(ClearSearchLandsOnError(this))
	}

}
