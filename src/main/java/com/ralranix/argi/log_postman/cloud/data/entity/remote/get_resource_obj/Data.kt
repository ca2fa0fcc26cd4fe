/*
 * Record of nullable ids, state values, text fields and a nested Product.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.get_resource_obj

/**
 * Shares its simple name with the file-info Data, so imports decide which package's class is
 * meant.
 */
data class Data(
    val flag: Int?,
    val id: Int?,
    val product: Product?,
    val r_datetime: String?,
    val r_describe: String?,
    val r_lastupdate: String?,
    val r_name: String?,
    val r_uuid: String?,
    val state: Int?,
    val type: Int?
)
