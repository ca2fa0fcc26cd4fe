package com.ralranix.agri.common.exception

/**
 * An error with a numeric code, as the cloud and the modules report it.
 */
open class XAException(val code: Int, message: String?) : Exception(message)
