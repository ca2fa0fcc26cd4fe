/*
 * Shows a toast made of the localized save-failed text, then ": ", then the message that
 * ExceptionMessage.getMessage gives for the held error; it runs only when invoked, for example
 * through safeUI.
 */
package com.ralranix.agri.operation.component.task.land

import com.xa.xdk.common.Res
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil

internal class SyncLandsErrorToast(private val error: Throwable) : () -> Unit {

    override fun invoke() {
        val message = ExceptionMessage.getMessage(error)
        KitUtil.showErrorToast("${Res.getString(R.string.operation_landlist_save_fail)}: $message")
    }

}
