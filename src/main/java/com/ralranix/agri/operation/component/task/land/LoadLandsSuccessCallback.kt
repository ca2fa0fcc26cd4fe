/*
 * Receives the loaded land rows and hands them, through the fragment's safeUI, to
 * SetLandsAdapterData, which puts them into the adapter.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

internal class LoadLandsSuccessCallback(val outer: LandListFragmentV2) :
	(List<SimpleLandEntity>) -> Unit {

	override fun invoke(lands: List<SimpleLandEntity>) {
		outer.safeUI(SetLandsAdapterData(this, lands))
	}

}
