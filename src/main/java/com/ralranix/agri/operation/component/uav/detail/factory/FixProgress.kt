/*
 * Holds a status code, an index and an optional exception, and the companion's codes are read-only
 * outside it.
 */
package com.ralranix.agri.operation.component.uav.detail.factory

class FixProgress(var status: Int, var index: Int, var exception: Exception?) {
    companion object {
        var WAITING = 3
            private set
        var SUCCESS = 1
            private set
        var ERROR = -1
            private set
    }
}
