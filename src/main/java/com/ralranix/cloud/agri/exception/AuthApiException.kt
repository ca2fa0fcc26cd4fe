package com.ralranix.cloud.agri.exception

/**
 * An Agri API reply that rejects the access token (statuses 4301 to 4305), so the user must sign in again.
 */
class AuthApiException(code: Int, message: String?) : AgriApiException(code, message)
