/*
 * Thrown by checkRTKStatus when fewer than 8 satellites are reported.
 */
package com.ralranix.agri.mapping.mapping.exception

class LessSatelliteNumException(message: String) : Exception(message)
