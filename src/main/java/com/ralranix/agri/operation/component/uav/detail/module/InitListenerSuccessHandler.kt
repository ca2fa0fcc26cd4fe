/*
 * Success callback for the click task: through module.postUI, shows a SimpleInfoDialog built from
 * the shared row list as it stands at that moment.
 */
package com.ralranix.agri.operation.component.uav.detail.module

internal class InitListenerSuccessHandler(
    private val module: DetailFragmentModule,
    private val items: List<SimpleInfoDialog.Item>
) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        module.postUI {
            SimpleInfoDialog
                .from(items)
                .show(module.parentFragmentManager)
        }
    }
}
