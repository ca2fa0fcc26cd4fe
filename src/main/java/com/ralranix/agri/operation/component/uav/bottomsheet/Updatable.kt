/*
 * Contract for objects that refresh when given a Long timestamp.
 */
package com.ralranix.agri.operation.component.uav.bottomsheet

interface Updatable {

    fun onUpdate(timestamp: Long)

}
