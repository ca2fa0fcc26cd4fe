/*
 * Asks for confirmation before a route upload. Only the yes button continues, by calling
 * standard.showUpLoadDialog; the cancel button has no handler here and just closes the dialog.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.operation.R

class RouteUploadConfirmClickListener(
    private val standard: RoutePlanningContentStandard,
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // 上传航线前的确认提醒
        YesNoDialog().setIcon(R.drawable.base_ic_status_warning_large)
            .setMessage(R.string.operation_whether_to_upload_the_route)
            .setYesText(R.string.operation_Confirm)
            .setOnYesClick {
                standard.showUpLoadDialog()
            }.setNoText(R.string.common_btn_cancel).show(standard.parentFragmentManager)
    }
}
