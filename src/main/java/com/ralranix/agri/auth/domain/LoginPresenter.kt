/*
 * Runs a password sign-in as one Task. A reply with status 200 becomes a User, which is stored
 * through AccountManager, and then OperationGlobal.user is built from it. The ILoginState hears
 * onLoading before the request, then onSuccess or onFail.
 */
package com.ralranix.agri.auth.domain

import android.content.Context
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.global.UserImpl
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.LoginBean
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.util.exception.XAHttpException

/**
 * Signs in with the sign-in API off the main thread and keeps the answer in the account; the state is told
 * when it starts and how it ends, on the main thread.
 */
class LoginPresenter(context: Context, private val state: ILoginState) {

    fun loginByPassword(userName: String, password: String) {
        Task.singleTask {
            val response = Cloud.AUTH.login(userName, password).execute()
            val body = response.body()
            // A failed HTTP code or an empty body is thrown as an XAHttpException with the HTTP
            // code and message, so the state's onFail receives it.
            if (!response.isSuccessful || body == null) {
                throw XAHttpException(response.code(), response.message())
            }
            // The body's own status decides the outcome. For example, 4303 falls in 4301..4305 and
            // raises AuthApiException, which AuthErrorHandler.isAuthError matches, while 500
            // raises a plain ApiException.
            when (body.status) {
                200 -> {
                    AccountManager.getInstance().login(toUser(body.data))
                    // This reads the user back from the account after login() has cached it, so
                    // the global user and the account user are the same.
                    OperationGlobal.user = UserImpl(AccountManager.getInstance().user)
                }
                in 4301..4305 -> throw AuthApiException(body.status, body.message)
                else -> throw ApiException(body.status, body.message)
            }
        }.before {
            state.onLoading()
        }.success {
            state.onSuccess()
        }.error {
            state.onFail(it)
        }.start()
    }

    private fun toUser(login: LoginBean) = User().apply {
        guid = login.guid
        username = login.username
        // name takes the username as well.
        name = login.username
        accessToken = login.access_token
        refreshToken = login.refresh_token
        avatar = login.avatar
        expireIn = login.expire_in
    }
}
