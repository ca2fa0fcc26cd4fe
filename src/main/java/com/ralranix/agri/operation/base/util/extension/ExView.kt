package com.ralranix.agri.operation.base.util.extension

import android.view.View
import android.view.ViewGroup

/**
 * Adds the view to this group after taking it out of the group that holds it, so a view kept
 * across fragment views (such as the map) can be attached again.
 */
fun ViewGroup.addViewSafe(child: View) {
    (child.parent as? ViewGroup)?.removeView(child)
    addView(child)
}
