/*
 * Cancel callback for an upload's loading dialog that cancels the upload tasks held in the shared
 * task container.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.component.route.upload.MultUavTaskContainer

internal object CancelUploadHandler : (LoadingDialog) -> Unit {
    override fun invoke(loadingDialog: LoadingDialog) {
        MultUavTaskContainer.cancelUploadTask()
    }
}
