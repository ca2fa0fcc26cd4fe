/*
 * Wraps the resource Data with a status code and message, any of which may be null.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.get_resource_obj

data class ResourceObjResult(
    val Data: Data?,
    val StatusCode: Int?,
    val StatusMsg: String?
)
