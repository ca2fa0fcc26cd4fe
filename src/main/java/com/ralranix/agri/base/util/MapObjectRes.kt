/*
 * Both holders are created once, with the object. Colors parses its #AARRGGBB strings into ints at
 * that moment, while Dimens stores nothing and recomputes each size from the system display
 * density on every read. @JvmField and @JvmStatic let Java read the holders as static fields or
 * through getColor() and getDimen(), which return the same instances. Entries are grouped by map
 * object, with FILL for areas, POINT for vertices, ACTIVATED for the highlighted state and BORDER
 * for the outline around a point or route.
 */
package com.ralranix.agri.base.util

import android.content.res.Resources
import android.graphics.Color

/**
 * The colours (ARGB) and sizes (pixels) with which the map draws lands, routes, obstacles,
 * no-spray zones, AI objects and their points and labels.
 */
object MapObjectRes {
    /**
     * Java reads it as the static field MapObjectRes.color.
     */
    @JvmField
    val color = Colors()

    @JvmField
    val dimen = Dimens()

    @JvmStatic
    fun getColor(): Colors = color

    @JvmStatic
    fun getDimen(): Dimens = dimen

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, which would fail the
     * object's first load.
     */
    class Colors {
        @JvmField val TEXT = Color.WHITE
        @JvmField val TEXT_SHADOW = Color.parseColor("#99000000")
        @JvmField val COLOR_SELECTED = Color.parseColor("#FF2196F3")
        @JvmField val COLOR_SELECTED_2 = Color.parseColor("#FF00BCD4")
        @JvmField val COLOR_UNSELECTED = Color.parseColor("#FFBDBDBD")
        @JvmField val COLOR_DISABLED = Color.parseColor("#FF757575")
        @JvmField val BOUND = Color.parseColor("#FF4CAF50")
        /**
         * Each FILL starts with a smaller alpha byte than its outline colour, so areas are
         * translucent and lines opaque; ACTIVATED_FILL has a larger alpha than FILL, so a
         * highlighted area is less see-through.
         */
        @JvmField val BOUND_FILL = Color.parseColor("#404CAF50")
        @JvmField val BOUND_ACTIVATED_FILL = Color.parseColor("#664CAF50")
        @JvmField val BOUND_POINT = Color.parseColor("#FF4CAF50")
        @JvmField val BOUND_POINT_ACTIVATED = Color.parseColor("#FFFFFFFF")
        @JvmField val BOUND_POINT_ACTIVATED_BORDER = Color.parseColor("#FF2E7D32")
        @JvmField val OBSTACLE = Color.parseColor("#FFF44336")
        @JvmField val OBSTACLE_FILL = Color.parseColor("#40F44336")
        @JvmField val OBSTACLE_ACTIVATED_FILL = Color.parseColor("#66F44336")
        @JvmField val OBSTACLE_POINT = Color.parseColor("#FFF44336")
        @JvmField val OBSTACLE_POINT_ACTIVATED = Color.parseColor("#FFFFFFFF")
        @JvmField val OBSTACLE_POINT_ACTIVATED_BORDER = Color.parseColor("#FFC62828")
        @JvmField val UNSPRAY = Color.parseColor("#FFFF9800")
        @JvmField val UNSPRAY_FILL = Color.parseColor("#40FF9800")
        @JvmField val UNSPRAY_ACTIVATED_FILL = Color.parseColor("#66FF9800")
        @JvmField val UNSPRAY_POINT = Color.parseColor("#FFFF9800")
        @JvmField val UNSPRAY_POINT_ACTIVATED = Color.parseColor("#FFFFFFFF")
        @JvmField val UNSPRAY_POINT_ACTIVATED_BORDER = Color.parseColor("#FFEF6C00")
        @JvmField val AI_OBJECT = Color.parseColor("#FF9C27B0")
        @JvmField val AI_OBJECT_FILL = Color.parseColor("#409C27B0")
        @JvmField val AI_OBJECT_ACTIVATED = Color.parseColor("#FFE040FB")
        @JvmField val AI_OBJECT_ACTIVATED_FILL = Color.parseColor("#66E040FB")
        @JvmField val ROUTE = Color.parseColor("#FFFFEB3B")
        @JvmField val ROUTE_FILL = Color.parseColor("#33FFEB3B")
        @JvmField val ROUTE_ACTIVATED = Color.parseColor("#FFFFC107")
        @JvmField val ROUTE_DONE = Color.parseColor("#FF8BC34A")
        @JvmField val ROUTE_DONE_BORDER = Color.parseColor("#FF33691E")
        @JvmField val ROUTE_START = Color.parseColor("#FF00E676")
        @JvmField val ROUTE_GOHOME = Color.parseColor("#FF2979FF")
        @JvmField val ROUTE_POINT = Color.parseColor("#FFFFEB3B")
        @JvmField val ROUTE_POINT_ACTIVATED = Color.parseColor("#FFFFFFFF")
        @JvmField val ROUTE_POINT_ACTIVATED_BORDER = Color.parseColor("#FFFFA000")
        @JvmField val POINT_LAST = Color.parseColor("#FFFFFFFF")
        @JvmField val POINT_LAST_BORDER = Color.parseColor("#FFE91E63")
        @JvmField val POINT_SELECTED = Color.parseColor("#FF2196F3")
        @JvmField val POINT_SELECTED_BORDER = Color.parseColor("#FFFFFFFF")
        @JvmField val SPLIT_BOUND = Color.parseColor("#FF00BCD4")
        @JvmField val SPLIT_BOUND_FILL = Color.parseColor("#4000BCD4")
        @JvmField val SPLIT_BOUND_DISABLE_FILL = Color.parseColor("#40757575")
        @JvmField val SPLIT_LINE = Color.parseColor("#FF00BCD4")
        @JvmField val SPLIT_LINE_ACTIVATED = Color.parseColor("#FF18FFFF")
        @JvmField val SPLIT_LINE_POINT_ACTIVATED = Color.parseColor("#FFFFFFFF")
        @JvmField val SPLIT_LINE_POINT_ACTIVATED_BORDER = Color.parseColor("#FF0097A7")
    }

    /**
     * Sizes in pixels of this screen's density, read on each use.
     */
    class Dimens {
        /**
         * Returned as unrounded Float pixels; as a getter, each read calls dp again.
         */
        val LINE_SIZE_1 get() = dp(1.5f)
        val LINE_SIZE_2 get() = dp(3f)
        val LINE_SIZE_3 get() = dp(4.5f)
        val BOUND_BORDER get() = dp(2f)
        val BOUND_BORDER_SPLIT get() = dp(1f)
        val OBSTACLE_BORDER get() = dp(2f)
        val UNSPRAY_BORDER get() = dp(2f)
        val ROUTE_BORDER get() = dp(2f)
        val SPIRAL_BORDER get() = dp(1.5f)
        val POINT_BORDER get() = dp(2f)
        val POINT_PATH get() = dp(1f)
        /**
         * At density 3: POINT_RADIUS 18 px, activated 27, last 24, selected 30.
         */
        val POINT_RADIUS get() = dp(6f)
        val POINT_RADIUS_ACTIVATED get() = dp(9f)
        val POINT_RADIUS_LAST get() = dp(8f)
        val POINT_RADIUS_SELECTED get() = dp(10f)
        /**
         * Scaled by display density only, not by the user's font scale.
         */
        val TEXT_SIZE_3 get() = dp(12f)
        val TEXT_SHADOW_SIZE get() = dp(3f)

        /**
         * Resources.getSystem() needs no Context but reflects the system's display metrics, not an
         * app-level configuration override.
         */
        private fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density
    }
}
