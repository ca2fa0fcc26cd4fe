/*
 * Start and stop handle for a task, as ITask.getProxy returns.
 */
package com.ralranix.agri.common.executor

interface ITaskProxy {
    fun start()

    fun stop()
}
