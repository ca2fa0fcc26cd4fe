/*
 * Describes the product nested inside Data, carrying application and user ids, with every field
 * nullable.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.add_resource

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
