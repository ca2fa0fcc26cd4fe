/*
 * Success path of the extras task: through safeUI it opens a ModuleInfoSheetDialog showing the
 * description with its refreshed extras, tagged "ModuleInfo".
 */
package com.ralranix.agri.operation.component.uav.detail.module

class ModuleExtrasSuccessHandler(
    private val listener: ModuleItemClickListener,
    private val item: DetailFragmentModule.ModuleDescription
) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        listener.module.safeUI {
            ModuleInfoSheetDialog().apply {
                content = item
                show(listener.module.parentFragmentManager, "ModuleInfo")
            }
        }
    }
}
