/*
 * Receives the search results and hands them, through the fragment's safeUI, to
 * SetSearchLandsData, which puts them into the adapter.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

internal class SearchLandsSuccessCallback(val outer: LandListFragmentV2) :
	(List<SimpleLandEntity>) -> Unit {

	override fun invoke(lands: List<SimpleLandEntity>) {
		outer.safeUI(SetSearchLandsData(this, lands))
	}

}
