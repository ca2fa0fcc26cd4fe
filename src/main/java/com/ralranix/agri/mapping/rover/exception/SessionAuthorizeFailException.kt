/*
 * Narrows SessionException for authorization failures; statusCode and message pass straight
 * through.
 */
package com.ralranix.agri.mapping.rover.exception

class SessionAuthorizeFailException(statusCode: Int, message: String) : SessionException(statusCode, message)
