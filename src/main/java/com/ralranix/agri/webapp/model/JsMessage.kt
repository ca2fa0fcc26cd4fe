package com.ralranix.agri.webapp.model

/**
 * Base of every message sent to the page: the caller's id and a status code (200 ok, 500 failed,
 * 502 permission denied).
 */
open class JsMessage(
    var id: Int,
    var status_code: Int
)
