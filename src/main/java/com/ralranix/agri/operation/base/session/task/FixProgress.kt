/*
 * Holds a mutable status, index and optional exception, with status codes in the companion.
 */
package com.ralranix.agri.operation.base.session.task

class FixProgress(var status: Int, var index: Int, var exception: Exception?) {
    companion object {
        val ERROR = -1
        val SUCCESS = 1
        val WAITING = 3
    }

}
