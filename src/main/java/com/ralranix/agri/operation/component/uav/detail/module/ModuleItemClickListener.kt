/*
 * Opens the info sheet for a tapped module row. Rows of type 5 first run ModuleExtrasLoader as a
 * single task, whose success and error handlers both show the sheet afterwards. Rows of any other
 * type show it at once.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.common.executor.Task

class ModuleItemClickListener(val module: DetailFragmentModule) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
        // The cast throws if the adapter is not a ModuleAdapter; a null item at the position ends
        // the click.
        val size = (adapter as DetailFragmentModule.ModuleAdapter).getItem(i) ?: return
        if (size.type == 5) {
            Task.singleTask(ModuleExtrasLoader(this, size))
                .success(ModuleExtrasSuccessHandler(this, size))
                .error(ModuleExtrasErrorHandler(this, size))
                .start()
        } else {
            ModuleInfoSheetDialog().apply {
                content = size
                show(module.parentFragmentManager, "ModuleInfo")
            }
        }
    }
}
