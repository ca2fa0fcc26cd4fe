/*
 * Immutable value of id, integer type, name, and hardware and software version strings.
 */
package com.ralranix.agri.operation.record.model

data class Module(
    val id: String,
    val type: Int,
    val name: String,
    val hardware_version: String,
    val software_version: String
)
