/*
 * On an item click, builds a list of label/value rows for an info dialog, then runs
 * ControllerInfoLoader as a single task that shares the same mutable list. The success handler
 * shows the rows and the error handler shows a toast.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.Task

internal class InitListenerClickHandler(val module: DetailFragmentModule) :
    (TextSaoItem) -> Unit {
    override fun invoke(p1: TextSaoItem) {
        val items = mutableListOf<SimpleInfoDialog.Item>()
        // The firmware-version row is added only when getModule returns a module; otherwise the
        // list starts empty.
        module.uav.moduleManager.getModule(
            1,
            1
        )?.let {
            items.add(
                SimpleInfoDialog.Item(
                    "固件版本",
                    Version.toString(it.firmwareVersion)
                )
            )
        }
        Task
            .singleTask(ControllerInfoLoader(this, items))
            .success(InitListenerSuccessHandler(module, items))
            .error(InitListenerErrorHandler)
            .start()
    }

}
