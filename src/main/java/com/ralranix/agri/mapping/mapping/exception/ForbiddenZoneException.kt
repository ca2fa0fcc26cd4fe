/*
 * Thrown by isInNoFlyArea when the NoFly manager reports the point as not safe.
 */
package com.ralranix.agri.mapping.mapping.exception

class ForbiddenZoneException(message: String) : Exception(message)
