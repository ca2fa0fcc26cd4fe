/*
 * Immutable search hit that holds its id, type, name and position as strings.
 */
package com.ralranix.agri.mapping.model

data class SearchPOI(
    val id: String,
    val type: String,
    val name: String,
    val position: String
)
