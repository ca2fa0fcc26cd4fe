/*
 * Thrown by checkPointStatus when the new point lies within 0.3 of any recorded point.
 */
package com.ralranix.agri.mapping.mapping.exception

class RepeatMappingException(message: String) : Exception(message)
