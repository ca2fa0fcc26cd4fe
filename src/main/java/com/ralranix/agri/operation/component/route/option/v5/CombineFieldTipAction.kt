/*
 * When invoked, marks the combine-field tip key as checked in the shared guide checklist.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.xa.xdk.util.GuideCheckList

internal object CombineFieldTipAction : () -> Unit {
    override fun invoke() {
        GuideCheckList.instance.setChecked("TIPS_COMBINE_FIELD")
    }
}
