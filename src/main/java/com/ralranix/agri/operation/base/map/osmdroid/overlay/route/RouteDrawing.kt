/*
 * Base for route drawings that hold the route data, convert dp to pixels with the density read
 * once at construction, and share one lazily created RouteDrawUtil.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.view.MotionEvent

import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import com.ralranix.agri.operation.base.map.util.RouteDrawUtil

import org.osmdroid.views.MapView

abstract class RouteDrawing() : MapDrawing() {

    /**
     * Null until the overlay assigns it in update().
     */
    var data: IRouteDesignerOverlay.Data? = null

    private var density = 1f

    /**
     * For example, density 2 turns 16 dp into 32 px.
     */
    fun dp2px(dp: Float): Float {
        return dp * density
    }

    init {
        density = DrawUtil.density
    }

    companion object {
        val drawUtil: RouteDrawUtil by lazy {
            RouteDrawUtil()
        }
    }

    open fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        return false
    }

    open fun update() {
    }
}
