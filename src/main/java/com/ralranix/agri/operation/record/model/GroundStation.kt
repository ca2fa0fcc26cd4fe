/*
 * Immutable value holding model, OS, and app name, version and integer version code.
 */
package com.ralranix.agri.operation.record.model

data class GroundStation(
    val model: String,
    val os: String,
    val app_name: String,
    val app_version: String,
    val app_version_code: Int
)
