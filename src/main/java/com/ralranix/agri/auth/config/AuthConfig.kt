package com.ralranix.agri.auth.config

/**
 * Where the app goes once the user is signed in: the route of the home screen, set at process start.
 */
object AuthConfig {
    private var nav = "/operation/home"

    val homeNav: String
        get() = nav

    fun setHomeNav(path: String) {
        nav = path
    }
}
