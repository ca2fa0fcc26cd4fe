/*
 * Declares a route item by its index and a state taken from three bit flags.
 */
package com.ralranix.agri.operation.view

interface IRouteItem {

    companion object{
        val STATE_IDLE = 0x00000001
        val STATE_DONE = 0x00000002
        val STATE_LOCK = 0x00000004
    }

    var state:Int

    var index:Int
}
