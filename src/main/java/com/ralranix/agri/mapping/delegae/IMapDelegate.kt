/*
 * Exposes the map instance and lets callers change the map's height.
 */
package com.ralranix.agri.mapping.delegae

import com.ralranix.agri.map.core.IMap

interface IMapDelegate {

    fun getMap(): IMap

    fun setMapHeight(height: Int)
}
