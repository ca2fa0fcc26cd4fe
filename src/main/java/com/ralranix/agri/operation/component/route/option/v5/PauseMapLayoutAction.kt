/*
 * When invoked, posts a map layout change event with value 0 on the shared bus.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.util.Bus

internal object PauseMapLayoutAction : () -> Unit {
    override fun invoke() {
        Bus.post(ChangeMapLayoutEvent(0))
    }
}
