/*
 * Thrown by checkRTKStatus when the height accuracy is 0.5 or more.
 */
package com.ralranix.agri.mapping.mapping.exception

class LowHgtAccuracyException(message: String) : Exception(message)
