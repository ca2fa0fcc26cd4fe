package com.ralranix.cloud.exception

/**
 * A cloud call that answered, but not with what was asked for; code is the server's status.
 */
open class ApiException(val code: Int, message: String?) : RuntimeException(message)
