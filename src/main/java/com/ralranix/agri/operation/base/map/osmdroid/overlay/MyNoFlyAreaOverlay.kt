/*
 * Adapts the no-fly overlay to INoFlyAreaOverlay. Visibility is read and written through
 * isEnabled, and setNoFlyAreas copies each NoFlyArea field by field into an Item, replacing the
 * whole items list on each call.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.base.map.interfaces.INoFlyAreaOverlay
import com.ralranix.nofly.NewNoFlyAreaOverlay
import com.ralranix.nofly.model.NoFlyArea

class MyNoFlyAreaOverlay(map: IMap) : NewNoFlyAreaOverlay(map), INoFlyAreaOverlay {


    override fun isVisible(): Boolean {
        return isEnabled
    }

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    override fun setNoFlyAreas(areas: List<NoFlyArea>) {
        val list = mutableListOf<Item>()
        areas.forEach {
            val item = Item()
            item.id = it.id
            item.type = it.type
            item.lat = it.lat
            item.lng = it.lng
            item.radius = it.radius
            // Null points are skipped, leaving the Item's own default in place.
            it.points?.let { i->
                item.points = i
            }
            item.isWhite = it.isWhite
            list.add(item)
        }
        this.items = list
    }

    override fun remove() {

    }

    override fun dispose() {

    }

    override fun invalidate() {

    }


}
