package com.ralranix.cloud.util.exception

/**
 * An HTTP call that failed below the API: no reply, a non-2xx code or an empty body.
 */
open class XAHttpException(val code: Int, message: String?) : RuntimeException(message)
