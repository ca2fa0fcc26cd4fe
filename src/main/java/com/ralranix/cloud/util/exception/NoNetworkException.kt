package com.ralranix.cloud.util.exception

/**
 * The device has no network connection.
 */
class NoNetworkException(code: Int, message: String?) : XAHttpException(code, message)
