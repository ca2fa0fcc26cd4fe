package com.ralranix.agri.operation.session.exception

import java.io.IOException

/**
 * The link could not be opened, or bytes could not be written to it.
 */
class LinkIOException : IOException {
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
