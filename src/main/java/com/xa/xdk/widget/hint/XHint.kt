/*
 * Describes one hint: a view plus where it sits relative to an anchor rectangle on screen, built
 * through chained setters that each return this. anchorView must run after the anchor has been
 * laid out; it records the rectangle and sets isAnchored. For anchored hints, XHintLayout later
 * turns gravity, the anchor fractions and the offsets into margins. Hints that are never anchored
 * are placed only by hintViewParams.
 */
package com.xa.xdk.widget.hint

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * 说明：提示：没有阴影，自己写吧
 */
open class XHint {

    /**
     * 这是屏幕提示的View
     */
    var hintView: View? = null

    /**
     * 提示的View与Anchor的布局关系，将提示View分成9个点和屏幕一样
     *
     * Gravity:LEFT,TOP,RIGHT,BOTTOM
     *
     */
    var hintViewGravity = Gravity.CENTER

    /**
     * 提示的View在水平方向上的偏移，单位：像素
     */
    var hintViewOffsetX = 0
    /**
     * 提示的View在垂直方向上的偏移，单位：像素
     */
    var hintViewOffsetY = 0

    /**
     * 提示的View在水平方向上与Anchor的偏移，0-1
     */
    var hintViewToAnchorH = 1f

    /**
     * 提示的View在垂直方向上与Anchor的偏移，0-1
     */
    var hintViewToAnchorV = 1f

    /**
     * 参考的View的矩形区域
     */
    var anchorRect = Rect()

    /**
     * 是否已经参考的View
     */
    var isAnchored = false

    /**
     * [View.getGlobalVisibleRect]
     * [View.getLocationOnScreen]
     * [View.getWindowVisibleDisplayFrame]
     * [View.getRootWindowInsets]
     */
    fun anchorView(anchorView: View): XHint {
        // Holds the anchor's on-screen x and y. The y is then made relative to the top of the
        // window's visible frame: a screen y of 300 with a frame top of 72 gives 228.
        val colors = IntArray(2)
        anchorView.getLocationOnScreen(colors)
        // These are 0 before the anchor is laid out. That yields an empty rectangle, which the
        // mask in XHintLayout skips.
        val width = anchorView.width
        val height = anchorView.height
        val rect = Rect()
        anchorView.getWindowVisibleDisplayFrame(rect)
        colors[1] -= rect.top
        anchorRect.set(colors[0], colors[1], colors[0] + width, colors[1] + height)
        Log.d("XYQ", "XHint, anchorRect=$anchorRect")
        // XHintLayout.onLayout only repositions hint views whose flag is true.
        isAnchored = true
        return this
    }

    fun hintView(context: Context, @LayoutRes layoutId: Int): XHint {
        hintView = LayoutInflater.from(context).inflate(layoutId, null)
        return this
    }

    fun hintView(view: View): XHint {
        this.hintView = view
        return this
    }

    /**
     * -2 is WRAP_CONTENT in both directions. XHintLayout adds the view with a copy of these
     * params, so for anchored hints only that copy's left and top margins get rewritten.
     */
    var hintViewParams = FrameLayout.LayoutParams(-2,-2)

    fun hintViewParams(layoutParams: FrameLayout.LayoutParams): XHint {
        hintViewParams = layoutParams
        return this
    }

    fun hintViewGravity(gravity: Int): XHint {
        hintViewGravity = gravity
        return this
    }

    fun hintViewOffset(x: Int, y: Int): XHint {
        hintViewOffsetX = x
        hintViewOffsetY = y
        return this
    }

    /**
     * 设置提示View在Anchor上的相对位置
     * @param h 提示View在anchor矩形区域水平方向上的位置
     * @param v 提示View在anchor矩形区域垂直方向上的位置
     *
     * Gravity:LEFT,TOP,RIGHT,BOTTOM
     * View.MeasuredWidth()
     */
    fun hintViewToAnchor(h: Float, v: Float): XHint {
        hintViewToAnchorH = h
        hintViewToAnchorV = v
        return this
    }
}
