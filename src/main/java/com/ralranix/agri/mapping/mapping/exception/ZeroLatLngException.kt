/*
 * Thrown by checkRTKStatus when both latitude and longitude are within 0.000001 of zero.
 */
package com.ralranix.agri.mapping.mapping.exception

class ZeroLatLngException(message: String) : Exception(message)
