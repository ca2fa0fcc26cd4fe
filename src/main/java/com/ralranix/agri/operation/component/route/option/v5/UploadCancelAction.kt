/*
 * Runs when an upload is cancelled: first closes the loading dialog, then shows a success toast
 * saying the upload was cancelled.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.R

internal class UploadCancelAction(private val loadingDialog: LoadingDialog) : () -> Unit {
    override fun invoke() {
        loadingDialog.dismiss()
        KitUtil.showSuccessToast(R.string.operation_upload_canceled)
    }
}
