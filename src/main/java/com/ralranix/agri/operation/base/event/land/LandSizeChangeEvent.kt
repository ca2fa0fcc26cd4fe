/*
 * Event that carries one integer size and no other data.
 */
package com.ralranix.agri.operation.base.event.land

class LandSizeChangeEvent(val size : Int)
