/*
 * Whenever the hint dialog is dismissed or cancelled, marks the combine-field hint as seen in the
 * shared guide checklist.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.xa.xdk.util.GuideCheckList
import com.xa.xdk.widget.hint.XHintDialog

class RoutePlanningContentCombineHintDismissListener : XHintDialog.OnDismissOrCancelListener {
    override fun onDismissOrCancel() {
        GuideCheckList.instance.setChecked("HINTS_COMBINE_FIELD")
    }
}
