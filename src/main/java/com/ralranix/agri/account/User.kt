package com.ralranix.agri.account

/**
 * The signed-in user: who it is and the tokens the cloud APIs are sent.
 */
class User {
    var id: Long = 0
    var guid: String = ""
    var username: String = ""
    var name: String = ""
    var accessToken: String = ""
    var refreshToken: String = ""
    var avatar: String = ""
    var expireIn: Long = 0
}
