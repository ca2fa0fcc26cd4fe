package com.ralranix.agri.operation.base.exception

/**
 * A failed step of a route upload: the message tells which step, the cause why, and code (set
 * through code(), which returns this for chaining) tells it apart for the user.
 */
class UploadException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    var code: Int = 0
        private set

    fun code(code: Int): UploadException {
        this.code = code
        return this
    }
}
