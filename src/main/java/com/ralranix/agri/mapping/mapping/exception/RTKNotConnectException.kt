/*
 * Thrown by checkRTKStatus when the device connect status is 0 or below.
 */
package com.ralranix.agri.mapping.mapping.exception

class RTKNotConnectException(message: String) : Exception(message)
