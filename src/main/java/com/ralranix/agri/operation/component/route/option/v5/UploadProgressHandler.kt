/*
 * Routes upload events to the loading dialog. Progress messages update the dialog text with a
 * rounded percent, speak events go to KitUtil.speak, and any other event type is ignored.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.upload.ProgressMessageEvent
import com.ralranix.agri.operation.component.route.upload.SpeakEvent

internal class UploadProgressHandler(private val loadingDialog: LoadingDialog) :
    (Any) -> Unit {
    override fun invoke(event: Any) {
        if (event is ProgressMessageEvent) {
            // Adds 0.5 and then truncates, which rounds half up for non-negative values: 42.6
            // shows as 43 % and 42.4 as 42 %.
            loadingDialog.message =
                event.message + " " + (event.percent + 0.5).toInt() + " %"
        } else if (event is SpeakEvent) {
            KitUtil.speak(event.message, false)
        }
    }
}
