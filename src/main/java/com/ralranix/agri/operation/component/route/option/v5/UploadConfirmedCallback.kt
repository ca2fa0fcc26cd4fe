/*
 * Runs once the upload is confirmed and opens the upload dialog through the click listener's
 * vector.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.YesNoDialog

class UploadConfirmedCallback(
	private val listener: UploadConfirmClickListener
) : (YesNoDialog) -> Unit {

	override fun invoke(it: YesNoDialog) {
		listener.vector.showUpLoadDialog()
	}
}
