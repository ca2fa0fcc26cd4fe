/*
 * Finishes a successful device-list load on the UI thread. It closes the dialog, hands the
 * activity's deviceList to its adapter, switches the empty-state view, and then runs the optional
 * callback.
 */
package com.ralranix.agri.operation.component.device

import android.view.View
import android.widget.LinearLayout
import com.xa.xdk.common.postUI
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.executor.AbstractTask

class DeviceLoadSuccessAction(
    private val activity: DeviceActivity,
    private val loading: LoadingDialog,
    private val okCallback: (() -> Unit)?
) : AbstractTask.Action<Unit> {

    override fun call(t: Unit?) {
        postUI {
            loading.dismiss()
            // The adapter is given the whole list again rather than single changes, so the
            // activity's list must be complete before this runs.
            activity.deviceAdapter.setNewData(activity.deviceList)
            // An empty list shows ly_no_data. A list of any other size hides it.
            if (activity.deviceList.isEmpty()) {
                activity.findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.VISIBLE
            } else {
                activity.findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.GONE
            }
            // Runs last, so the callback sees the adapter and empty view already updated. Nothing
            // runs when okCallback is null.
            okCallback?.invoke()
        }
    }
}
