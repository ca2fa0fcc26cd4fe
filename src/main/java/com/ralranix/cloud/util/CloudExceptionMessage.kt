/*
 * Turns a throwable into a localized string by matching it against the cloud exception types in a
 * fixed order, falling back to null.
 */
package com.ralranix.cloud.util

import android.content.Context
import com.ralranix.agri.app.R
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.util.exception.NoNetworkException
import com.ralranix.cloud.util.exception.XAHttpException
import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * Readable text for the errors of the cloud clients; null for any other error, so the next
 * message source is asked.
 */
class CloudExceptionMessage(private val context: Context) {

    fun getMessage(e: Throwable): String? {
        // Order matters here: NoNetworkException comes before its parent XAHttpException,
        // AuthApiException before its ancestor ApiException, and SocketTimeoutException before
        // IOException. Reversing any pair would hide the narrower message. For example, an
        // AuthApiException with code 4302 gets the sign-in text rather than the code and message.
        return when (e) {
            is NoNetworkException -> context.getString(R.string.cloud_error_no_network)
            is AuthApiException -> context.getString(R.string.cloud_error_auth)
            is ApiException -> context.getString(R.string.cloud_error_api, e.code, e.message ?: "")
            is XAHttpException -> context.getString(R.string.cloud_error_http, e.code)
            is HttpException -> context.getString(R.string.cloud_error_http, e.code())
            is SocketTimeoutException -> context.getString(R.string.cloud_error_timeout)
            is IOException -> context.getString(R.string.cloud_error_no_network)
            else -> null
        }
    }
}
