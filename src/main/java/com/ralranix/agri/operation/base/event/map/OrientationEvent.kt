/*
 * Event that carries a single mutable Float orientation value.
 */
package com.ralranix.agri.operation.base.event.map

class OrientationEvent(var orientation : Float)
