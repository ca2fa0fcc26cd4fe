/*
 * Handles the answer to a confirm dialog. Yes runs the activity's resetXRTKToRoverMode in a task
 * started through Task.singleTask and then dismisses the dialog, while no closes the session.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.common.executor.Task
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

class ResetXrtkDialogCallback(private val activity: MappingActivity, private val dialogFragment: ConfirmDialogFragment) : DialogActionCallback {

    override fun onYes(pFragment: XDialogFragment?) {
        Task.singleTask {
            activity.resetXRTKToRoverMode()
        }.start()
        dialogFragment.dismiss()
    }

    override fun onNo(pFragment: XDialogFragment?) {
        activity.closeSession()
    }
}
