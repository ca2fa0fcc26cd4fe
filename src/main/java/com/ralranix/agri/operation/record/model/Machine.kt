/*
 * Immutable value with identifiers, integer type, model, name and a nested Module list.
 */
package com.ralranix.agri.operation.record.model

data class Machine(
    val id: String,
    val sn: String,
    val type: Int,
    val model: String,
    val name: String,
    val modules: List<Module>
)
