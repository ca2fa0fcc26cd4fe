/*
 * Adapts an account User to IUser by reading the wrapped User on every access instead of copying
 * its values.
 */
package com.ralranix.agri.operation.base.global

import com.ralranix.agri.account.User
import com.ralranix.agri.operation.base.interfaces.IUser

class UserImpl(val user: User) : IUser {

    override val id: Long
        get() = user.id

    override val guid: String
        get() = user.guid

    override val userName: String
        get() = user.username

    override val name: String
        get() = user.name

    override val accessToken: String
        get() = user.accessToken

    override val refreshToken: String
        get() = user.refreshToken

    override val avatar: String
        get() = user.avatar

    /**
     * Returns the same value as avatar.
     */
    override val avatarSource: String
        get() = user.avatar

    /**
     * Taken from the User's expireIn.
     */
    override val expiredTime: Long
        get() = user.expireIn

    /**
     * From here on, state, workspace, updateTime and all team fields are fixed at 0 or empty and
     * do not come from the User.
     */
    override val state: Int
        get() = 0

    override val workspace: String
        get() = ""

    override val updateTime: Long
        get() = 0

    override val teamId: Long
        get() = 0

    override val teamName: String
        get() = ""

    override val teamGuid: String
        get() = ""

}
