package com.ralranix.agri.auth.domain

/**
 * The screen's side of a sign-in: told when it starts, and how it ends.
 */
interface ILoginState {
    fun onLoading()
    fun onSuccess()
    fun onFail(e: Throwable)
}
