package com.ralranix.cloud.agri.model

/**
 * The signed-in user and the tokens that AuthAPI.login answers with.
 */
class LoginBean {
    var access_token: String = ""
    var refresh_token: String = ""
    var expire_in: Long = 0
    var guid: String = ""
    var username: String = ""
    var avatar: String = ""
}
