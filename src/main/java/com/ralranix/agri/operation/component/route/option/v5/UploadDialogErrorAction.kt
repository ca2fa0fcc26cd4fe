/*
 * A callback bound to one loading dialog; on an upload error, it dismisses the dialog and shows
 * the throwable's message in an error toast.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.base.util.kit.KitUtil

class UploadDialogErrorAction(private val loadingDialog: LoadingDialog) : Function1<Throwable, kotlin.Unit> {
    override fun invoke(e: Throwable) {
        loadingDialog.dismiss()
        KitUtil.showErrorToast(e.message)
        return
    }
}
