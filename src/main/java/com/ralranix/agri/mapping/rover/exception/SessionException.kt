/*
 * Base session error pairing an integer statusCode with its message; open for subtypes.
 */
package com.ralranix.agri.mapping.rover.exception

open class SessionException(val statusCode: Int, message: String) : Exception(message)
