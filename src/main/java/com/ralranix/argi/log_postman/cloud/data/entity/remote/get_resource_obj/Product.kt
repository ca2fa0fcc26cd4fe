/*
 * Record nested in the resource Data whose fields are all nullable, so each needs a null check
 * before use.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.get_resource_obj

data class Product(
    val application_id: Int?,
    val flag: Int?,
    val id: Int?,
    val p_datetime: String?,
    val p_describe: String?,
    val p_lastupdate: String?,
    val p_name: String?,
    val p_uuid: String?,
    val state: Int?,
    val user_id: Int?
)
