/*
 * Event that carries a single mutable timestamp of type Long.
 */
package com.ralranix.agri.operation.base.event

class UIUpdateEvent(var timestamp : Long)
