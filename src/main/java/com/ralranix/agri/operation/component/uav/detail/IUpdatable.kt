/*
 * Lets a visible detail page refresh, given the current time in milliseconds.
 */
package com.ralranix.agri.operation.component.uav.detail

interface IUpdatable {
    fun onUpdate(time:Long)
}
