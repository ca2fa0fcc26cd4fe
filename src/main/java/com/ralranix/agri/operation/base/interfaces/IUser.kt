/*
 * Describes a signed-in user's identity, tokens, avatar, expiry and team fields as read-only
 * properties.
 */
package com.ralranix.agri.operation.base.interfaces

interface IUser {
    val id: Long
    val guid: String
    val userName: String
    val name: String
    val accessToken: String
    val refreshToken: String
    val avatar: String
    val avatarSource: String
    val expiredTime: Long
    val state: Int
    val workspace: String
    val updateTime: Long
    val teamId: Long
    val teamName: String
    val teamGuid :String
}
