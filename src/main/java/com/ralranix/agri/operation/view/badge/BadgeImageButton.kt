/*
 * Image button that draws a Badge over its normal image after the button draws itself. Its colour,
 * size, number and visibility properties forward to one Badge instance, and changes are read when
 * the view next draws.
 */
package com.ralranix.agri.operation.view.badge

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

class BadgeImageButton : AppCompatImageButton {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var badge = Badge()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // In the layout editor the badge is always drawn in the small-dot mode with a sample
        // number, so previews show it whatever showBadge holds.
        if (badge.showBadge || isInEditMode) {
            if (isInEditMode) {
                badge.mode = Badge.LITTLE_BADGE
                badge.badgeNumber = 999
            }
            badge.drawBadge(canvas, width.toFloat())
        }
    }

    var badgeColor: Int
        set(value) {
            badge.badgeColor = value
        }
        get() = badge.badgeColor

    var badgeSize: Int
        set(value) {
            badge.badgeSize = value
        }
        get() = badge.badgeSize

    var badgeNumber: Int
        set(value) {
            badge.badgeNumber = value
        }
        get() = badge.badgeNumber

    var isShowBadge: Boolean
        set(value) {
            badge.showBadge = value
        }
        get() = badge.showBadge
}
