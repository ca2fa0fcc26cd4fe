/*
 * Error path of the extras task. It prints the stack trace, then still opens the module info sheet
 * through safeUI with whatever extras were collected.
 */
package com.ralranix.agri.operation.component.uav.detail.module

class ModuleExtrasErrorHandler(
    private val listener: ModuleItemClickListener,
    private val item: DetailFragmentModule.ModuleDescription
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
        listener.module.safeUI {
            ModuleInfoSheetDialog().apply {
                content = item
                show(listener.module.parentFragmentManager, "ModuleInfo")
            }
        }

    }
}
