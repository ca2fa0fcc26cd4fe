/*
 * Blocks on a Retrofit call and returns its body. An error status throws HttpException, and a null
 * body throws XAException with code 0.
 */
package com.ralranix.agri.operation.record.ext

import com.ralranix.agri.common.exception.XAException

import retrofit2.Call
import retrofit2.HttpException

fun <T> Call<T>.call(): T {
    val response = execute()
    if (response.isSuccessful)
        return response.body()
            ?: throw XAException(0, "Empty Http Body")
    else
        throw HttpException(response)

}
