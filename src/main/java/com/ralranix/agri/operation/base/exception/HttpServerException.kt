/*
 * IOException that keeps httpCode as a property and combines it with the message into its text.
 */
package com.ralranix.agri.operation.base.exception

import java.io.IOException

class HttpServerException(val httpCode: Int, message: String) : IOException("httpCode: $httpCode, message: $message")
