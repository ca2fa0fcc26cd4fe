/*
 * Abstracts creating a map from an Android Context, and typed overlays attached to a given map.
 */
package com.ralranix.agri.operation.base.map.core

import android.content.Context
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IMapFactory {
    fun createMap(context: Context): IMap

    fun <T : IMapOverlay> createOverlay(map: IMap, clazz: Class<T>, args: Any? = null): T
}
