package com.ralranix.agri.account.intefaces

/**
 * The outcome of signing in again after the session ran out.
 */
interface IReLoginCallBack {
    fun onSuccess()

    fun onError(e: Throwable)

    fun onCancelled()
}
