/*
 * Tags an untyped result as LAND or POI so that callers know how to cast it.
 */
package com.ralranix.agri.mapping.model

class SearchResult(val type: Type, val result: Any) {
    enum class Type(val value: Int) {
        LAND(1),
        POI(2)
    }
}
