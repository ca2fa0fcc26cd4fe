/*
 * Immutable pair of a link string and a token string, nested in FileInfoResult.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.get_repository_file_info

data class Data(
    val link: String,
    val token: String
)
