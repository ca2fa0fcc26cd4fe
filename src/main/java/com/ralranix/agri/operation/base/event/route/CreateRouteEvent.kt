/*
 * Event that carries a Uav, a list of land guids, and an optional BreakPoint that defaults to
 * null.
 */
package com.ralranix.agri.operation.base.event.route

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.BreakPoint

class CreateRouteEvent(val uav : Uav, val landGuids : List<String>, val breakPoint: BreakPoint? = null)
