/*
 * Holds a user name and a private access_token in mutable data plus a tag, passing id and
 * status_code to JsMessage.
 */
package com.ralranix.agri.webapp.model

class JsUserInfoMessage(
    id: Int,
    status_code: Int,
    var data: Data,
    val tag: String
) : JsMessage(id = id, status_code = status_code) {

    class Data(
        private val access_token: String,
        val user_name: String,
    )
}
