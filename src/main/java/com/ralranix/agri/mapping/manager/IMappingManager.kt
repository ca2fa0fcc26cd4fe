/*
 * Contract for the five recording operations: bound, obstacle, no-spray area, marker and record.
 */
package com.ralranix.agri.mapping.manager

interface IMappingManager {

    fun recordBound()
    fun recordObstacle()
    fun recordNoSpray()
    fun recordMarker()
    fun recordRecord()


}
