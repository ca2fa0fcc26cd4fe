/*
 * Wraps a LinearLayout and adds child views keyed by string tags, creating each child only once:
 * every add first looks the tag up and returns or keeps any existing view, so repeated calls do
 * not duplicate rows. addIcon adds one small image, the addValueView variants add full-width rows
 * sized from a dimension resource, and findViewById retrieves any tagged child by that same tag.
 */
package com.ralranix.agri.operation.view

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ralranix.agri.operation.R

class RouteOptionLayout(val root: LinearLayout) {

    fun addIcon(resId: Int) {
        // Only one icon is kept, so later calls with a different resId leave the first image
        // unchanged.
        if (root.findViewWithTag<ImageView>("ICON") == null) {
            // Size and margins are raw pixels, not density-scaled units.
            val lp = LinearLayout.LayoutParams(40, 40)
            lp.setMargins(12, 12, 12, 12)
            lp.gravity = Gravity.CENTER
            val icon = ImageView(root.context)
            icon.tag = "ICON"
            icon.layoutParams = lp
            icon.setImageResource(resId)
            root.addView(icon)
        }
    }

    fun addValueView(id: String, value: String?, unit: String?): ValueView {
        // If a view with this tag already exists it is returned as it is, and the given value and
        // unit are not applied to it.
        var v: ValueView? = root.findViewWithTag(id)
        if (v == null) {
            val r = root.resources
            val px = r.getDimension(R.dimen.operation_dimen_item_height_x)
            v = ValueView(root.context)
            v.tag = id
            // -1 is MATCH_PARENT width; the height resource is truncated to whole pixels.
            v.layoutParams = LinearLayout.LayoutParams(-1, px.toInt())
            v.setValue(value)
            v.setUnit(unit)
            root.addView(v)
        }
        return v
    }

    fun addValueView(id: String, newView: View): View {
        // If the tag is already taken, newView is not added and the existing view is returned, so
        // callers should use the return value.
        var v: View? = root.findViewWithTag(id)
        if (v == null) {
            val r = root.resources
            val px = r.getDimension(R.dimen.operation_dimen_item_height_x)
            newView.tag = id
            newView.layoutParams = LinearLayout.LayoutParams(-1, px.toInt())
            root.addView(newView)
            v = newView
        }
        return v
    }

    /**
     * Looks up by tag, not by resource id, and returns null when no child carries the tag.
     */
    fun <T> findViewById(id: String): T? {
        val v = root.findViewWithTag<View>(id)
        return v as? T
    }

    fun setOnClickListener(l: View.OnClickListener) {
        root.setOnClickListener(l)
    }
}
