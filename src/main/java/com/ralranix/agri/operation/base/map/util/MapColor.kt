/*
 * Holds the ARGB color ints used by map overlays, either fixed hex literals or values read from
 * MapObjectRes and OperationRes when the object first loads. All are vars, so callers can reassign
 * them at runtime.
 */
package com.ralranix.agri.operation.base.map.util

import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes

object MapColor {
    var BOUND_BORDER = MapObjectRes.color.BOUND

    /**
     * 值为#ff00ff00
     */
    var BOUND_BORDER_SELECTED = 0xff00ff00.toInt()

    /**
     * 值为#ff00ff00
     */
    var COMPLETED = 0xff00ff00.toInt()

    /**
     * Green with an alpha of 0x20, a faint fill for completed areas.
     */
    var COMPLETED_A50 = 0x2000FF00

    /**
     * Yellow at alpha 0x60, partly transparent.
     */
    var REF_LINE = 0x60FFFF00

    /**
     * 文字颜色，值为#ffffffff
     */
    var TEXT = 0xffffffff.toInt()

    /**
     * 文字背景阴影，值为#80000000
     */
    var TEXT_SHADOW = 0x80000000.toInt()

    var OBSTACLE_BORDER = MapObjectRes.color.OBSTACLE

    var IGNORE_BORDER = MapObjectRes.color.UNSPRAY

    var ROUTE_PATH_START = MapObjectRes.color.ROUTE_START

    var ROUTE_PATH_GOHOME = MapObjectRes.color.ROUTE_GOHOME


    var YELLOW = 0xffffff00.toInt()
    var WHITE = 0xffffffff.toInt()
    var BLACK = 0xff000000.toInt()
    var BLACK_A50 = 0x80000000.toInt()
    var CYAN = 0xffff00ff.toInt()
    var ORANGE = OperationRes.getColor(R.color.operation_color_orange2)

}
