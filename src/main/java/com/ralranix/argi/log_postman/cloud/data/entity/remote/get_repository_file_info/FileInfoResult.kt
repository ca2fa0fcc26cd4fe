/*
 * Wraps a non-null Data with an integer status code and an optional message.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.get_repository_file_info

data class FileInfoResult(
    val Data: Data,
    val StatusCode: Int,
    val StatusMsg: String?
)
