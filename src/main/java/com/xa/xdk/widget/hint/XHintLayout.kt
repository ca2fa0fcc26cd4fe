/*
 * A full-screen FrameLayout that first paints a translucent mask with clear holes over each hint's
 * anchor rectangle, then draws the hint views on top. addHints replaces every hint and adds each
 * hint view with a copy of its params. For anchored hints, onLayout then computes left and top
 * margins from gravity, the anchor fraction and the pixel offset. Unanchored views keep their own
 * params and FrameLayout gravity. The mask color is read fresh on every draw, so setMaskColor can
 * be called at any time before drawing.
 */
package com.xa.xdk.widget.hint

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout

class XHintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val hints: MutableList<XHint> = mutableListOf()
    private var maskColor = 0x80000000.toInt()
    /**
     * 屏幕的宽
     */
    private var screenWidth = 0

    /**
     * 屏幕的高
     */
    private var screenHeight = 0

    /**
     * Scratch rectangle reused for each hint in onLayout; only its left and top are written.
     */
    private val rectOut: Rect = Rect()

    private var backgroundPaint: Paint = Paint()
    private var transparentPaint: Paint = Paint()

    init {
        val displayMetrics = context.resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        backgroundPaint.color = maskColor
    }

    fun clearHints() {
        removeAllViews()
        hints.clear()
    }

    fun addHints(items: List<XHint>) {
        clearHints()
        this.hints.addAll(items)
        for (hint in this.hints) {
            val hintView = hint.hintView
            if (hintView != null) {
                addView(hintView, LayoutParams(hint.hintViewParams))
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super places the children with their old margins first. Setting layoutParams below
        // requests another layout, so the new margins show on the next pass.
        super.onLayout(changed, left, top, right, bottom)
        for (hint in hints) {
            val view = hint.hintView
            if (view == null || !hint.isAnchored) {
                continue
            }
            val params = view.layoutParams as LayoutParams
            val width = view.measuredWidth
            val height = view.measuredHeight
            // LEFT is tested before RIGHT. Example with anchor left 100, anchor width 200, view
            // width 80 and H = 1: LEFT gives 100 - 80 = 20, so the view ends at the anchor's left
            // edge. RIGHT gives 300, so the view starts at the anchor's right edge. Neither gives
            // 100 - (80 - 200) / 2 = 160, centring the view on the anchor. With H = 0.5, RIGHT
            // gives 300 - 100 = 200.
            if (hint.hintViewGravity and Gravity.LEFT == Gravity.LEFT) {
                rectOut.left = (hint.anchorRect.left - width + (hint.anchorRect.width()*(1-hint.hintViewToAnchorH))).toInt()
            } else if (hint.hintViewGravity and Gravity.RIGHT == Gravity.RIGHT) {
                rectOut.left = (hint.anchorRect.right - (hint.anchorRect.width()*(1-hint.hintViewToAnchorH))).toInt()
            } else {
                rectOut.left = (hint.anchorRect.left - ((width-hint.anchorRect.width()+(hint.anchorRect.width()*(1-hint.hintViewToAnchorH)))/2)).toInt()
            }
            // Same scheme vertically: TOP puts the view above the anchor, BOTTOM below it, and
            // otherwise it is centred. Lowering V from 1 pulls the view that fraction of the
            // anchor height back over the anchor.
            if (hint.hintViewGravity and Gravity.TOP == Gravity.TOP) {
                rectOut.top = (hint.anchorRect.top - height + (hint.anchorRect.height()*(1-hint.hintViewToAnchorV))).toInt()
            } else if (hint.hintViewGravity and Gravity.BOTTOM == Gravity.BOTTOM) {
                rectOut.top = (hint.anchorRect.bottom - (hint.anchorRect.height()*(1-hint.hintViewToAnchorV))).toInt()
            } else {
                rectOut.top = (hint.anchorRect.top - ((height-hint.anchorRect.height()+(hint.anchorRect.height()*(1-hint.hintViewToAnchorV)))/2)).toInt()
            }
            // The pixel offsets are added last, after the gravity placement.
            params.leftMargin = rectOut.left + hint.hintViewOffsetX
            params.topMargin = rectOut.top + hint.hintViewOffsetY
            view.layoutParams = params
        }
    }

    fun setMaskColor(color: Int) {
        this.maskColor = color
    }

    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.run {
            drawMask(this)
        }
        // The mask is drawn before the children, so the hint views appear above it.
        super.dispatchDraw(canvas)
    }

    private fun drawMask(canvas: Canvas) {
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // An offscreen layer lets CLEAR erase only mask pixels, leaving transparent holes when the
        // layer is composited.
        canvas.saveLayer(0f, 0f, w, h, null, Canvas.ALL_SAVE_FLAG)
        Log.d("XYQ", "$w, $h")
        // Draw the rgb color, use the Canvas to do this
        backgroundPaint.color = maskColor
        canvas.drawRect(0f, 0f, w, h, backgroundPaint)
        // Draw transparent
        for (hint in hints) {
            // Unanchored hints and zero-sized anchors have empty rectangles and cut no hole.
            if (hint.anchorRect.isEmpty) {
                continue
            }
            transparentPaint.xfermode =
                PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas.drawRect(hint.anchorRect, transparentPaint)
        }
        // Resets the xfermode so the paint carries no blend mode beyond this draw.
        transparentPaint.xfermode = null
        canvas.restore()
    }
}
