/*
 * Thrown by checkAltitudeLegalNew when the altitude jump from the last boundary point exceeds 1.5.
 */
package com.ralranix.agri.mapping.mapping.exception

class AltitudeAbnormalException(message: String) : Exception(message)
