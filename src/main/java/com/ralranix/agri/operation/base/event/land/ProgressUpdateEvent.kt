/*
 * Event that carries a single landUid string identifying the land concerned.
 */
package com.ralranix.agri.operation.base.event.land

class ProgressUpdateEvent(val landUid : String)
