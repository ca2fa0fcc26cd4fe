/*
 * Pairs a nullable Data record with an optional status code and message.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.add_resource

data class AddResourceResult(
    val Data: Data?,
    val StatusCode: Int?,
    val StatusMsg: String?
)
