package com.ralranix.agri.operation.session.session

/**
 * A queued call: runs it and hands the result, or the failure, to the callback.
 */
class EnqueueTask<T>(
    private val call: SessionCall<T>,
    private val callback: com.ralranix.agri.operation.session.core.SessionCallback<T>
) : Runnable {
    override fun run() {
        val result = try {
            call.executeCall()
        } catch (e: Throwable) {
            callback.onFailure(call, e)
            return
        }
        callback.onSuccess(call, result)
    }
}
