/*
 * Passed to the fragment's safeUI by LoadLandsErrorCallback when loading lands fails; it empties
 * the list adapter, then shows an error toast.
 */
package com.ralranix.agri.operation.component.task.land

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

internal class ClearLandsOnError(private val outer: LoadLandsErrorCallback) :
	() -> Unit {

	override fun invoke() {
		outer.outer.getAdapter().setNewData(null)

		KitUtil.showErrorToast(Res.getString(R.string.operation_0228_295))
	}

}
