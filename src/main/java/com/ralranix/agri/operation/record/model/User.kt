/*
 * Identifies a record's user by guid, names, team and title.
 */
package com.ralranix.agri.operation.record.model

data class User(
    val guid: String,
    val name: String,
    val nickname: String,
    val team_guid: String,
    val team_name: String,
    val title: String
)
