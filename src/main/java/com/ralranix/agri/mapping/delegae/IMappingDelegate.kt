/*
 * Contract a mapping screen implements to expose its map and MappingManager. Callers register
 * route-generation and land-splitting callbacks, then trigger them through generateRoute and
 * splitLand. It also covers uploading, renaming and deleting a mapped field, checking RTK, menu
 * visibility and map toggling.
 */
package com.ralranix.agri.mapping.delegae

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.manager.MappingManager

interface IMappingDelegate {

    fun getMap(): IMap

    fun getMappingManager(): MappingManager


    fun generateRoute()

    fun setRouteGenerationAction(routeGenerationAction: () -> Unit)

    /**
     * 开始分地
     */
    fun splitLand()


    fun uploadMappingLand(fieldGuid: String)

    /**
     * 校验RTK状态
     */
    fun checkRTKStatus(): Boolean

    /**
     * 设置Menu可见性
     *
     */
    fun setVisible(visibility: Int)


    fun setSplitLandAction(splitLandAction: () -> Unit)


    fun renameMappingLand()

    fun deleteMappingLand(fieldGuid: String)

    fun toggleMap(isOpen: Boolean)
}
