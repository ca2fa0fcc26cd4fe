package com.ralranix.agri.account

/**
 * The team the user works in.
 */
class Team {
    var id: Long = 0
    var guid: String = ""
    var name: String = ""
}
