/*
 * A plain Exception subclass that carries only a message string.
 */
package com.ralranix.agri.mapping.mapping.exception

class StoragePermissionDenyException(message: String) : Exception(message)
