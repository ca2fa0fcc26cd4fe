/*
 * On upload failure, closes the loading dialog and shows the exception's message as an error
 * toast. A null message is passed on as it is.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.base.util.kit.KitUtil

internal class UploadErrorHandler(private val loadingDialog: LoadingDialog): (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        loadingDialog.dismiss()
        KitUtil.showErrorToast(e.message)
    }

}
