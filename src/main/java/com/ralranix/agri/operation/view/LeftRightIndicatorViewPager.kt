/*
 * A ViewPager that paints left and right arrow drawables on the current page to show whether pages
 * exist before or after it. dispatchDraw chooses the arrows from currentItem and the adapter's
 * count, places them in scrolled page coordinates, then lets the pages draw over them.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.ralranix.agri.operation.R

/**
 *  显示左右指示的ViewPager
 */
class LeftRightIndicatorViewPager : ViewPager {
    constructor(context: Context) : super(context) {
        drawableLeft = ResourcesCompat.getDrawable(resources, R.mipmap.ic_indicator_left, null)
        drawableRight = ResourcesCompat.getDrawable(resources, R.mipmap.ic_indicator_right, null)
    }
    /**
     * Both constructors load the indicators, and dispatchDraw requires both to be non-null.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        drawableLeft = ResourcesCompat.getDrawable(resources, R.mipmap.ic_indicator_left, null)
        drawableRight = ResourcesCompat.getDrawable(resources, R.mipmap.ic_indicator_right, null)
    }

    internal var drawableLeft: Drawable? = null
    internal var drawableRight: Drawable? = null
    /**
     * The gap between each arrow and its page edge, in pixels.
     */
    private val drawablePadding = 12

    override fun dispatchDraw(canvas: Canvas) {
        if (currentItem < 0) return
        when {
            // With a single page neither arrow is drawn.
            adapter?.count == 1 -> {
            }
            // The first page shows only the right arrow, inset from its right edge and centred
            // vertically.
            currentItem == 0 -> {
                drawableRight!!.setBounds(width - drawableRight!!.intrinsicWidth - drawablePadding, (height - drawableRight!!.intrinsicHeight) / 2,
                        width - drawablePadding, (height + drawableRight!!.intrinsicHeight) / 2)
                drawableRight!!.draw(canvas)
            }
            currentItem == adapter!!.count - 1 -> {
                // ViewPager scrolls its content by page width, so page n spans n*width to
                // (n+1)*width in canvas coordinates. Example: page 2 with width 1080 puts the left
                // arrow at x = 2172.
                drawableLeft!!.setBounds(currentItem * width + drawablePadding, (height - drawableLeft!!.intrinsicHeight) / 2,
                        currentItem * width + drawablePadding + drawableLeft!!.intrinsicWidth, (height + drawableLeft!!.intrinsicHeight) / 2)
                drawableLeft!!.draw(canvas)
            }
            else -> {
                // Middle pages show both arrows, each inset drawablePadding from its edge of the
                // current page.
                drawableLeft!!.setBounds(currentItem * width + drawablePadding, (height - drawableLeft!!.intrinsicHeight) / 2,
                        currentItem * width + drawablePadding + drawableLeft!!.intrinsicWidth, (height + drawableLeft!!.intrinsicHeight) / 2)
                drawableLeft!!.draw(canvas)
                drawableRight!!.setBounds((currentItem + 1) * width - drawablePadding - drawableRight!!.intrinsicWidth, (height - drawableRight!!.intrinsicHeight) / 2,
                        (currentItem + 1) * width - drawablePadding, (height + drawableRight!!.intrinsicHeight) / 2)
                drawableRight!!.draw(canvas)
            }
        }
        // The superclass draws the pages after the arrows, so page content is painted on top of
        // them.
        super.dispatchDraw(canvas)
    }
}
