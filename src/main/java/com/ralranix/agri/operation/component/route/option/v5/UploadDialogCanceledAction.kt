/*
 * A callback bound to one loading dialog; when invoked, it dismisses that dialog and shows a
 * success toast saying the upload was canceled.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

class UploadDialogCanceledAction(private val loadingDialog: LoadingDialog) : Function0<kotlin.Unit> {
    override fun invoke() {
        loadingDialog.dismiss()
        KitUtil.showSuccessToast(R.string.operation_upload_canceled)

    }
}
