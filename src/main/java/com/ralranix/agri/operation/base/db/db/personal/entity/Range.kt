/*
 * Pairs an optional type code with an optional target list; equality compares both, lists element
 * by element in order.
 */
package com.ralranix.agri.operation.base.db.db.personal.entity

data class Range(
    var type: Int?,
    var targets: List<String>?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Range) return false

        if (type != other.type) return false
        if (targets != other.targets) return false

        return true
    }

    override fun hashCode(): Int {
        // A null type hashes like 0.
        var result = type ?: 0
        result = 31 * result + (targets?.hashCode() ?: 0)
        return result
    }
}
