package com.ralranix.agri.operation.session.core

/**
 * Runs calls: execute on the caller's thread in turn with other calls, enqueue on a worker.
 */
interface IDispatcher {
    fun <T> execute(call: () -> IResp<T>): IResp<T>

    fun enqueue(task: Runnable)
}
