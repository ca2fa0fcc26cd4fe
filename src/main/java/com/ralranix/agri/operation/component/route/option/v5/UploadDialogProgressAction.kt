/*
 * A progress callback for an upload loading dialog that accepts any value. Progress events rewrite
 * the dialog message with a rounded percentage, speak events are read aloud through KitUtil, and
 * anything else is ignored.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.route.upload.ProgressMessageEvent
import com.ralranix.agri.operation.component.route.upload.SpeakEvent

class UploadDialogProgressAction(private val loadingDialog: LoadingDialog) : Function1<Any, kotlin.Unit> {
    override fun invoke(msg: Any) {
        if (msg is ProgressMessageEvent) {
            // Adding 0.5 before toInt rounds non-negative percentages to the nearest whole number:
            // 42.6 becomes 43, shown as "message 43 %".
            loadingDialog.setMessage(msg.message + " " + (msg.percent + 0.5).toInt() + " %")
        } else if (msg is SpeakEvent) {
            KitUtil.speak(msg.message, false)
        }
        return
    }
}
