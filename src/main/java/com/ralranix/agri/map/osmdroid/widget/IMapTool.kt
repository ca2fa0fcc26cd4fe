/*
 * A map tool builds its own view from a context and the map manager.
 */
package com.ralranix.agri.map.osmdroid.widget

import android.content.Context
import android.view.View
import com.ralranix.agri.map.core.MapManager

interface IMapTool {
    fun getView(context: Context, manager: MapManager): View
}
