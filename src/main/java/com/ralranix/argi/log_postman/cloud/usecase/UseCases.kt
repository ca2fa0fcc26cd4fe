package com.ralranix.argi.log_postman.cloud.usecase

import retrofit2.Response
import java.io.IOException

internal object UseCases {
    /** The parsed body of a successful reply; an HTTP error or an empty body throws. */
    fun <T> body(response: Response<T>): T {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
        return response.body() ?: throw IOException("empty body")
    }
}
