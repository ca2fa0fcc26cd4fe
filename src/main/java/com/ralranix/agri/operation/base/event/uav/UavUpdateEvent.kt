/*
 * Event that carries the one Uav it concerns.
 */
package com.ralranix.agri.operation.base.event.uav

import com.ralranix.agri.operation.base.model.uav.Uav

class UavUpdateEvent(val uav: Uav)
