/*
 * Pulls data page by page through repeated blocking calls, saving each page and deriving the next
 * key from it until hasMoreData says to stop. run reports true once the loop ends.
 */
package com.ralranix.agri.operation.base.network.core

import androidx.lifecycle.MediatorLiveData
import com.ralranix.agri.operation.base.interfaces.IUser
import com.ralranix.agri.operation.base.util.executor.Resource
import com.ralranix.cloud.agri.model.XagApiResult
import io.reactivex.Observable

abstract class SyncDataSource<KEY, RESULT> : CloudTask<Boolean>() {

    private val result = MediatorLiveData<Resource<RESULT>>()

    override fun run(): Boolean {
        sync()
        return true
    }

    private fun sync() {
        var key = getInitialSyncKey()
        do {
            // user comes from CloudTask.beforeRun, which must have run first.
            val response = createCall(user, key).blockingSingle()
            val data = response.data
            if (data == null) {
                // A null payload aborts the whole sync, but pages already passed to saveResult
                // stay saved.
                throw NullPointerException("SyncDataSource result can not be null")
            }
            saveResult(data)
            // The next key is taken after saving, and hasMoreData judges the same page that was
            // just fetched.
            key = getKey(data)
        } while (hasMoreData(data))
    }

    abstract fun getKey(data: RESULT): KEY

    abstract fun hasMoreData(data: RESULT): Boolean

    abstract fun getInitialSyncKey(): KEY

    abstract fun saveResult(data: RESULT)

    abstract fun createCall(user: IUser, key: KEY): Observable<XagApiResult<RESULT>>
}
