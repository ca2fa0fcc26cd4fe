/*
 * Callback taking a Unit result that only dismisses the loading dialog it was built with.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.base.widget.dialog.LoadingDialog

internal class DismissLoadingOnShare(private val loading: LoadingDialog) :
	(Unit) -> Unit {

	override fun invoke(it: Unit) {
		loading.dismiss()
	}

}
