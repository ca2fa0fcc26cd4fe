/*
 * Runs one blocking remote call, passes a non-null payload to saveCallResult, and returns the
 * payload or null.
 */
package com.ralranix.agri.operation.base.network.core

import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.cloud.agri.model.XagApiResult
import io.reactivex.Observable

abstract class RemoteDataSource<ResultType> : AbstractTask<ResultType>() {

    override fun run(): ResultType? {
        // blockingSingle waits on the caller's thread and throws if the observable emits no item
        // or more than one.
        val result = createCall().blockingSingle()
        val item = result.data
        if (item != null) {
            saveCallResult(item)
        }
        return item
    }

    protected abstract fun createCall(): Observable<XagApiResult<ResultType>>

    protected open fun saveCallResult(item: ResultType) {
        // do nothing default
    }
}
