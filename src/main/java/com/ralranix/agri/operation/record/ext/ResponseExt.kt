/*
 * Returns a successful response's body. An error status or a null body throws XAException.
 */
package com.ralranix.agri.operation.record.ext

import com.ralranix.agri.common.exception.XAException

import retrofit2.Response

fun <T> Response<T>.requireBody(): T {
    if (isSuccessful)
        return body()
            ?: throw XAException(0, "Empty Http Body")
    else
        throw XAException(code(), message())
}
