/*
 * Base for the record map overlays: keeps the map, its view context and a UIHelper, and gives
 * subclasses a hit test for touches against an outline in screen pixels.
 */
package com.ralranix.agri.operation.record.ui.map.overlay

import android.content.Context
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.view.MotionEvent
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay

open class BaseRecordOsmOverlay(val map: IMap) : OsmOverlay(map) {
    protected val context: Context = map.view.context
    protected var uiHelper = UIHelper(context)

    /** Whether the touch falls inside this closed outline (in screen pixels); no outline holds nothing. */
    protected fun Path?.contains(event: MotionEvent): Boolean {
        if (this == null) return false
        val bounds = RectF()
        computeBounds(bounds, true)
        val region = Region()
        // The clip covers the path bounds truncated to ints, plus one pixel right and bottom, so a
        // right edge at 100.7 still reaches pixel 100.
        region.setPath(this, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt() + 1, bounds.bottom.toInt() + 1))
        return region.contains(event.x.toInt(), event.y.toInt())
    }
}
