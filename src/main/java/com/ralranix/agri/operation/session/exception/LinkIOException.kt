package com.ralranix.agri.operation.session.exception

import java.io.IOException

/**
 * The link could not be opened, or bytes could not be written to it.
 */
class LinkIOException : IOException {
    /**
     * Why it failed, when known: ERROR_NO_DEVICE when no remote controller is attached over USB.
     */
    var errorCode: Int = 0

    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(message: String?, errorCode: Int) : super(message) {
        this.errorCode = errorCode
    }

    companion object {
        const val ERROR_NO_DEVICE = 4004
    }
}
