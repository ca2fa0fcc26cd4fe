/*
 * Replaces the fragment adapter's data with the loaded lands; the outer callback is held only to
 * reach the fragment.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

internal class SetLandsAdapterData(private val outer: LoadLandsSuccessCallback, private val lands: List<SimpleLandEntity>) :
	() -> Unit {

	override fun invoke() {
		outer.outer.getAdapter().setNewData(lands)
	}

}
