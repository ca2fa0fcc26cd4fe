package com.ralranix.agri.operation.base.exception

/**
 * A cloud reply whose status is not the expected one.
 */
class CloudApiException(val status: Int, message: String?) : Exception(message)
