/*
 * Maps an atomize level to a size from a fixed table, returning 0 for levels outside 0..10.
 */
package com.ralranix.agri.operation.component.route.model.spray

object SpraySystemP20 {

    private val ATOMIZE_SIZE_TABLE = intArrayOf(0, 125, 120, 115, 110, 105, 100, 95, 90, 83, 85)

    fun getAtomizeSize(level: Int): Int {
        return if (level < 0 || level > ATOMIZE_SIZE_TABLE.size - 1) 0 else ATOMIZE_SIZE_TABLE[level]
    }
}
