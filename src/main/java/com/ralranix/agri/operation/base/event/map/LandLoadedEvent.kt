/*
 * Event whose reload flag defaults to false when it is left out.
 */
package com.ralranix.agri.operation.base.event.map

class LandLoadedEvent(val reload : Boolean = false)
