/*
 * Mutable display state for one table cell; the default text color is resolved each time a cell is
 * constructed.
 */
package com.ralranix.agri.operation.component.uav.detail.util

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

class Cell {
    var icon = 0
    var text = ""
    var textVisible = true
    var textSize = 14f
    var textColor = Res.getColor(R.color.base_color_text_light)
}
