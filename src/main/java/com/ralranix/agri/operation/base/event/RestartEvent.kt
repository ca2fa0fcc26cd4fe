/*
 * Event with no payload, so its class alone is the signal.
 */
package com.ralranix.agri.operation.base.event

class RestartEvent
