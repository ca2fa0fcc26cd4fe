/*
 * Thrown by checkRTKStatus when the position accuracy is 0.1 or more.
 */
package com.ralranix.agri.mapping.mapping.exception

class LowPosAccuracyException(message: String) : Exception(message)
