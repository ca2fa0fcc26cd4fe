package com.ralranix.agri.common.executor

/**
 * A task that hands out a proxy through which it can be started and stopped.
 */
interface ITask {
    fun getProxy(): ITaskProxy
}
