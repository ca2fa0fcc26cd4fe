/*
 * Immutable value holder whose generated equals, hashCode, copy and toString cover all nine
 * constructor properties.
 */
package com.ralranix.agri.operation.record.model

data class RemoteControl(
    val id: String,
    val sn: String,
    val type: Int,
    val model: String,
    val network_mode: Int,
    val network_channel: Int,
    val network_name: String,
    val network_address: String,
    val modules: List<Module>
)
