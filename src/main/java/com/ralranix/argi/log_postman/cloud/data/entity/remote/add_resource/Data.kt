/*
 * Describes one resource record with a nested Product, where every field is nullable, so readers
 * must null-check each one.
 */
package com.ralranix.argi.log_postman.cloud.data.entity.remote.add_resource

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
