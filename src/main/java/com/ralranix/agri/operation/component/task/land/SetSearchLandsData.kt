/*
 * Replaces the adapter's data with the search results, so the list shows only the rows the search
 * returned.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity

internal class SetSearchLandsData(private val outer: SearchLandsSuccessCallback, private val lands: List<SimpleLandEntity>) :
	() -> Unit {

	override fun invoke() {
		outer.outer.getAdapter().setNewData(lands)
	}

}
