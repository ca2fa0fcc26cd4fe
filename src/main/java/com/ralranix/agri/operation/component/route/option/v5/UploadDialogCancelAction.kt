/*
 * A singleton callback that takes a loading dialog and asks MultUavTaskContainer to cancel the
 * upload task.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.component.route.upload.MultUavTaskContainer

object UploadDialogCancelAction : Function1<LoadingDialog, kotlin.Unit> {
    override fun invoke(loadingDialog: LoadingDialog) {
        MultUavTaskContainer.cancelUploadTask()
        return
    }
}
