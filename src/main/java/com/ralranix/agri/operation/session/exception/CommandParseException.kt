package com.ralranix.agri.operation.session.exception

/**
 * Received bytes that do not make a valid frame.
 */
class CommandParseException(message: String?) : Exception(message)
