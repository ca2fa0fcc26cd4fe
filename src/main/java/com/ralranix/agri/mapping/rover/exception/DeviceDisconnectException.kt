/*
 * Signals a lost device connection, with a numeric statusCode beside the message.
 */
package com.ralranix.agri.mapping.rover.exception

open class DeviceDisconnectException(val statusCode: Int, message: String) : Exception(message)
