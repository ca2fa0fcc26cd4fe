/*
 * Handles a failed device-list load by closing the loading dialog and showing a fixed error toast.
 * The Throwable is ignored, so every failure shows the same message.
 */
package com.ralranix.agri.operation.component.device

import com.xa.xdk.common.postUI
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.kit.KitUtil

class DeviceLoadErrorAction(
    private val activity: DeviceActivity,
    private val loading: LoadingDialog
) : AbstractTask.Action<Throwable> {

    override fun call(t: Throwable?) {
        // The dialog and toast are only touched inside the posted UI block, never on the calling
        // thread.
        postUI {
            loading.dismiss()
            KitUtil.showErrorToast(activity.resources.getString(R.string.operation_data_retrieval_error))
        }
    }
}
