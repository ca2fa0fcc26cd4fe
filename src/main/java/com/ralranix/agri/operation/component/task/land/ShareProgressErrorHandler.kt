/*
 * Handles a failed share operation: it dismisses the loading dialog, prints the stack trace and
 * shows a generic operation-failed toast, so the throwable's own message never reaches the user.
 */
package com.ralranix.agri.operation.component.task.land

import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

class ShareProgressErrorHandler(private val loading: LoadingDialog) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        loading.dismiss()
        throwable.printStackTrace()
        KitUtil.showErrorToast(Res.getString(R.string.operation_common_op_fail))
    }
}
