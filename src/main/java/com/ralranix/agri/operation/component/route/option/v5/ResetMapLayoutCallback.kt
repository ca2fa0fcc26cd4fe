/*
 * Posts a ChangeMapLayoutEvent carrying 0 on the shared event bus when invoked.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.event.map.ChangeMapLayoutEvent
import com.ralranix.agri.operation.base.util.Bus

object ResetMapLayoutCallback : () -> Unit {
	override fun invoke() {
		Bus.post(ChangeMapLayoutEvent(0))
	}
}
