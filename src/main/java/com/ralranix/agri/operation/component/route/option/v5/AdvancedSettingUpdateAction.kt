/*
 * Runs after advanced settings are updated: refreshes the parent's option views first, then
 * rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

internal class AdvancedSettingUpdateAction(private val parent: AdvancedSettingClickListener) :
    () -> Unit {
    override fun invoke() {
        parent.standard.updateOptionViews()
        parent.standard.buildRoute()
    }
}
