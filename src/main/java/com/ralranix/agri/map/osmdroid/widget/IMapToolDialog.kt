/*
 * A dialog that collects map tools, exposes a map manager and can be dismissed.
 */
package com.ralranix.agri.map.osmdroid.widget

import com.ralranix.agri.map.core.MapManager

interface IMapToolDialog {
    val mapManager: MapManager

    fun dismiss()
    fun addThings(tools: List<IMapTool>)
    fun addTool(tool: IMapTool)
}
