/*
 * Each time it is invoked, posts a ChangeMapLayoutEvent with value 0 on the shared bus.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent

internal object RoutePlanningContentCombineOnPauseAction : () -> Unit {
    override fun invoke() {
        Bus.post(ChangeMapLayoutEvent(0))
    }
}
