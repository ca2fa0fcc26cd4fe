package com.ralranix.cloud.util

/**
 * One step of a request as a screen observes it: loading, then success with data or failure with
 * the throwable.
 */
data class RequestResult<T>(
    val state: RequestState,
    val throwable: Throwable? = null,
    val data: T? = null
)
