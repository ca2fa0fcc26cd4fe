package com.xa.kit.widget.xrtk.cors.exception

/**
 * The server refused the account (wrong user or password, or no right to the source).
 */
class AuthorizeFailException(message: String? = null) : Exception(message)
