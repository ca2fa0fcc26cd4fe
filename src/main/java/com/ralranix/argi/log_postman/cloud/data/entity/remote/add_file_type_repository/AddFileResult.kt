/*
 * Holds a non-null status code, optional message and untyped payload.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.add_file_type_repository

data class AddFileResult (
    val Data:Any?,
    val StatusMsg:String?,
    val StatusCode:Int
)
