/*
 * Process-wide holder of one IMapFactory chosen by a type code; init must run before getInstance.
 */
package com.ralranix.agri.operation.base.map.core

import com.ralranix.agri.operation.base.map.osmdroid.OsmdroidMapFactory

object MapFactory {

    const val MAP_OSMDROID = 1

    private var factory: IMapFactory? = null

    /**
     * Only code 1 sets the factory; any other code keeps the previous one, so getInstance can
     * still throw.
     */
    fun init(type: Int) {
        when (type) {
            MAP_OSMDROID -> {
                factory = OsmdroidMapFactory()
            }
        }
    }

    fun getInstance(): IMapFactory {
        return factory ?: throw NullPointerException("Map factory was not init")
    }
}
