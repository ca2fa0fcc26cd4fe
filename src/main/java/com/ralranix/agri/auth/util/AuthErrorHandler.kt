package com.ralranix.agri.auth.util

import androidx.fragment.app.FragmentManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.auth.ui.ReLoginDialogFragment
import com.ralranix.cloud.agri.exception.AuthApiException

/**
 * Handles the error of a cloud request: when the server no longer takes the access token (an AuthApiException,
 * also as the cause of another error), the user is asked to sign in again, and a successful re-login runs the
 * reLoginSuccess action (usually the request again); any other error, a failed or a cancelled re-login goes to
 * the fallback.
 */
class AuthErrorHandler(
    private val fragmentManager: FragmentManager?,
    private val fallback: (Throwable) -> Unit
) {
    private var reLoginSuccess: (() -> Unit)? = null

    fun reLoginSuccess(action: () -> Unit): AuthErrorHandler {
        reLoginSuccess = action
        return this
    }

    /** A null error (a failure that came without one) is handed to the fallback as an error with no message. */
    fun check(error: Throwable?) {
        val t = error ?: RuntimeException()
        val fm = fragmentManager
        if (fm == null || !isAuthError(t)) {
            fallback(t)
            return
        }
        ReLoginDialogFragment().apply {
            reLoginCallBack = object : IReLoginCallBack {
                override fun onSuccess() {
                    reLoginSuccess?.invoke()
                }

                override fun onError(e: Throwable) {
                    fallback(e)
                }

                override fun onCancelled() {
                    fallback(t)
                }
            }
        }.show(fm)
    }

    companion object {
        fun isAuthError(t: Throwable?): Boolean {
            var e = t
            while (e != null) {
                if (e is AuthApiException) return true
                if (e.cause === e) break
                e = e.cause
            }
            return false
        }
    }
}
