/*
 * Immutable record of a guid, a numeric id and an int type.
 */
package com.ralranix.agri.operation.record.model

data class Field(
        val guid: String,
        val id: Long,
        val type: Int
)
