package com.ralranix.agri.operation.session.update

/**
 * A transfer failed; code tells the step (shown to the user with the message).
 */
class UpdateException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause)
