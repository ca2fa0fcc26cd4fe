/*
 * On click, shows a warning yes/no dialog asking whether to upload the route. Confirming runs
 * UploadConfirmedCallback, and no action is attached to the cancel button.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.operation.R

class UploadConfirmClickListener(
	val vector: RoutePlanningContentVector
) : View.OnClickListener {

	override fun onClick(v: View?) {
		YesNoDialog()
			.setIcon(R.drawable.base_ic_status_warning_large)
			.setMessage(R.string.operation_whether_to_upload_the_route)
			.setYesText(R.string.operation_Confirm)
			.setOnYesClick(UploadConfirmedCallback(this))
			.setNoText(R.string.common_btn_cancel)
			.show(vector.parentFragmentManager)
	}
}
