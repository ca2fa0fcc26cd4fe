package com.ralranix.agri.operation.record.ext

import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.XagApiResult
import com.ralranix.cloud.exception.ApiException

fun <T> XagApiResult<T>.getData(): T {
    // Status 200 without data raises ApiException 2001.
    if (status == 200) return data ?: throw ApiException(2001, "no data")
    else throw when (status) {
        // Statuses 4301 to 4305 become AuthApiException with an empty message, so callers can
        // catch them apart from other errors.
        4301 -> AuthApiException(4301, "")
        4302 -> AuthApiException(4302, "")
        4303 -> AuthApiException(4303, "")
        4304 -> AuthApiException(4304, "")
        4305 -> AuthApiException(4305, "")
        else -> ApiException(status, message)
    }
}

/**
 * The reply's data under the status check of getData. In Kotlin the member XagApiResult.data
 * shadows this property, so Kotlin callers read through getData().
 */
val <T> XagApiResult<T>.data: T
    @JvmName("data") get() = getData()
