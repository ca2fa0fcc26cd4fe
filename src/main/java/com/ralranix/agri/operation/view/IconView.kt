/*
 * Draws a centred TextView with up to four icons around the text, one per side, sized from XML
 * attributes or from setters. Three parallel arrays indexed by LEFT, TOP, RIGHT and BOTTOM hold
 * each side's drawable and its box size, and both measuring and drawing read them. onMeasure
 * widens an AT_MOST width to fit the left and right icons and adds the top icon's height. onDraw
 * shifts the canvas so the text and icons form a group centred in the content area, lets the
 * superclass draw the text, then places each icon relative to the text's extent. The setters call
 * postInvalidate, which redraws without remeasuring.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatTextView
import com.ralranix.agri.operation.R

/**
 *  带Drawable的TextView
 */
class IconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)  :
        AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Limits gravity arguments to the four constants at lint time; the values are also used
     * directly as array indices.
     */
    @IntDef(LEFT, TOP, RIGHT, BOTTOM)
    @Retention(AnnotationRetention.SOURCE)
    annotation class DrawGravity

    companion object {
        /**
         * These values index icons, widths and heights, which are all sized 4, so they must stay
         * in the range 0..3.
         */
        const val LEFT = 0
        const val TOP  = 1
        const val RIGHT = 2
        const val BOTTOM = 3
    }

    /**
     * Box width in pixels for each side's icon; a value of 32 pixels is used when the attribute is
     * absent.
     */
    private var widths: IntArray
    private var heights: IntArray
    /**
     * A null entry means that side has no icon; every measuring and drawing branch checks this
     * before using the side.
     */
    private var icons: Array<Drawable?>
    /**
     * Used only to measure text width in onMeasure; only textSize is copied from the view, so
     * other settings stay at Paint defaults.
     */
    private val measureTextPaint: Paint

    init {
        // The arrays must exist before initView, because initView writes into them.
        icons = arrayOfNulls(4)
        widths = IntArray(4)
        heights = IntArray(4)
        measureTextPaint = Paint()
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // The drawing math assumes the text sits at the centre of the content area.
        gravity = Gravity.CENTER
        val array = context.obtainStyledAttributes(attrs, R.styleable.IconView)
        icons[LEFT] = array.getDrawable(R.styleable.IconView_leftIcon)
        icons[TOP] = array.getDrawable(R.styleable.IconView_topIcon)
        icons[RIGHT] = array.getDrawable(R.styleable.IconView_rightIcon)
        icons[BOTTOM] = array.getDrawable(R.styleable.IconView_bottomIcon)
        // The default 32 is returned as is, so it is 32 pixels, not 32 dp.
        widths[LEFT] = array.getDimensionPixelSize(R.styleable.IconView_leftIconWidth, 32)
        widths[TOP] = array.getDimensionPixelSize(R.styleable.IconView_topIconWidth, 32)
        widths[RIGHT] = array.getDimensionPixelSize(R.styleable.IconView_rightIconWidth, 32)
        widths[BOTTOM] = array.getDimensionPixelSize(R.styleable.IconView_bottomIconWidth, 32)
        heights[LEFT] = array.getDimensionPixelSize(R.styleable.IconView_leftIconHeight, 32)
        heights[TOP] = array.getDimensionPixelSize(R.styleable.IconView_topIconHeight, 32)
        heights[RIGHT] = array.getDimensionPixelSize(R.styleable.IconView_rightIconHeight, 32)
        heights[BOTTOM] = array.getDimensionPixelSize(R.styleable.IconView_bottomIconHeight, 32)
        // The TypedArray must be recycled after reading; nothing may read from it after this call.
        array.recycle()
    }

    /**
     * 对于AT_MOST高度模式，测量后的高度加上顶部Drawable的高度
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (text != null) {
            var width = MeasureSpec.getSize(widthMeasureSpec)
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            // Example: padding 10 on each side, text 80, a left icon 32 wide and
            // compoundDrawablePadding 8 give 10+80+10+32+8 = 140, which is forced as an EXACTLY
            // width.
            if (widthMode == MeasureSpec.AT_MOST && (icons[LEFT] != null || icons[RIGHT] != null)) {
                measureTextPaint.textSize = textSize
                val textWidth = measureTextPaint.measureText(text.toString())
                if (icons[LEFT] != null || icons[RIGHT] != null) {
                    width = paddingLeft + textWidth.toInt() + paddingRight
                    if (icons[LEFT] != null) {
                        width += widths[LEFT] + compoundDrawablePadding
                    }
                    if (icons[RIGHT] != null) {
                        width += widths[RIGHT] + compoundDrawablePadding
                    }
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(
                        Math.max(width.toFloat(), textWidth).toInt(), MeasureSpec.EXACTLY), heightMeasureSpec)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        // The superclass result is then adjusted: an EXACTLY spec keeps its size, and AT_MOST adds
        // the top icon's height (measured 48 plus icon 32 gives 80). UNSPECIFIED keeps the
        // superclass height, and the bottom icon is never added.
        var height = measuredHeight
        var width = measuredWidth
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if (widthMode == MeasureSpec.EXACTLY) { // match_parent , accurate
            width = widthSize
        }
        if (heightMode == MeasureSpec.EXACTLY) { // match_parent , accurate
            height = heightSize
        } else if (heightMode == MeasureSpec.AT_MOST) {
            if (icons[TOP] != null) {
                height += heights[TOP]
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        val drawablePadding = compoundDrawablePadding
        // The translation is not wrapped in save/restore, so it also applies to every icon drawn
        // below. The icons therefore move with the text and the group stays centred.
        translateText(canvas, drawablePadding)
        super.onDraw(canvas)
        // This is the centre of the content area. Example: width 200, paddingLeft 10, paddingRight
        // 30 gives (200+10-30)/2 = 90.
        val halfWidth = ((width + paddingLeft - paddingRight) / 2).toFloat()
        val halfHeight = ((height + paddingTop - paddingBottom) / 2).toFloat()
        // When the text is empty the hint's width is used, so the icons sit around the visible
        // hint.
        val textWidth = paint.measureText(if (text.toString().length == 0) hint.toString() else text.toString())
        val halfTextWidth = textWidth / 2
        val fontMetrics = paint.fontMetrics
        // Half of the ascent-to-descent height stands in for the text's half-height when placing
        // the top and bottom icons.
        val halfTextHeight = (fontMetrics.descent - fontMetrics.ascent) / 2 // 高度的一半
        if (icons[LEFT] != null) {
            updateLeftBound(icons[LEFT]!!, halfWidth, halfHeight, halfTextWidth, drawablePadding)
            canvas.save()
            // Copying the view's drawable state lets selector drawables follow states such as
            // pressed or selected.
            icons[LEFT]?.state = drawableState
            icons[LEFT]?.draw(canvas)
            canvas.restore()
        }
        if (icons[RIGHT] != null) {
            // The right icon starts drawablePadding past the text's right edge. It is stretched to
            // its exact box, while the left and top icons keep their aspect ratio.
            val left = (halfTextWidth + halfWidth + drawablePadding).toInt()
            val top = (halfHeight - heights[RIGHT] / 2).toInt()
            icons[RIGHT]?.setBounds(left, top, left + widths[RIGHT], top + heights[RIGHT])
            canvas.save()
            icons[RIGHT]?.state = drawableState
            icons[RIGHT]?.draw(canvas)
            canvas.restore()
        }
        if (icons[TOP] != null) {
            updateTopBound(icons[TOP]!!, halfWidth, halfHeight, halfTextHeight, drawablePadding)
            canvas.save()
            icons[TOP]?.state = drawableState
            icons[TOP]?.draw(canvas)
            canvas.restore()
        }
        if (icons[BOTTOM] != null) {
            // The bottom icon is centred horizontally, and its top sits drawablePadding below the
            // text's lower half-height.
            val left = (halfWidth - widths[BOTTOM] / 2).toInt()
            val top = (halfHeight + halfTextHeight + drawablePadding).toInt()
            icons[BOTTOM]?.setBounds(left, top, left + widths[BOTTOM], top + heights[BOTTOM])
            canvas.save()
            icons[BOTTOM]?.state = drawableState
            icons[BOTTOM]?.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * translate text, not zoom
     *
     * @param canvas
     */
    private fun translateText(canvas: Canvas, drawablePadding: Int) {
        // icon for ascending transverse
        var translateX: Int // translated x,not zoom
        // This shift centres the text-plus-icons group. With both side icons, the left 32 wide and
        // the right 48 wide, the shift is (32-48)/2 = -8, that is 8 px to the left; integer
        // division truncates toward zero.
        translateX = if (icons[LEFT] != null && icons[RIGHT] != null) { // 左右都有图标
            (-widths[RIGHT] + widths[LEFT]) / 2 // move x : negative -> left ; plus -> right
        } else if (icons[LEFT] != null) { // 有左图标
            (drawablePadding + widths[LEFT]) / 2
        } else if (icons[RIGHT] != null) {
            -(drawablePadding + widths[RIGHT]) / 2
        } else {
            0
        }
        // icon for ascending vertical
        var translateY: Int // translated y,not zoom
        // This works like the horizontal shift. A top icon 32 high alone with padding 8 moves the
        // text down (32+8)/2 = 20.
        translateY = if (icons[TOP] != null && icons[BOTTOM] != null) { // 上下都有图标
            (heights[TOP] - heights[BOTTOM]) / 2 // move y : negative -> up ; plus -> down
        } else if (icons[TOP] != null) {
            (heights[TOP] + drawablePadding) / 2
        } else if (icons[BOTTOM] != null) {
            -(heights[BOTTOM] + drawablePadding) / 2
        } else {
            // With no top or bottom icon the text is not shifted vertically.
            0
        }
        canvas.translate(translateX.toFloat(), translateY.toFloat())
    }

    /**
     * 设置Drawable大小
     *
     * @param drawable
     * @return
     */
    private fun updateTopBound(drawable: Drawable, halfWidth: Float, halfHeight: Float,
                               halfTextHeight: Float, drawablePadding: Int): Drawable {
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight =  drawable.intrinsicHeight
        val iconWidth = widths[TOP]
        val iconHeight = heights[TOP]
        val left = (halfWidth - widths[TOP] / 2).toInt()
        val topF = halfHeight - halfTextHeight - drawablePadding
        val top = topF.toInt()
        icons[TOP]?.setBounds(left, top - heights[TOP], left + widths[TOP], top)

        var scale: Float
        // Icons that fit the box keep their intrinsic size and are never enlarged. Larger ones
        // shrink by the tighter ratio: 64x32 in a 32x32 box gives a scale of 0.5, so 32x16.
        scale = if (drawableWidth <= iconWidth && drawableHeight <= iconHeight) {
            1.0f
        } else {
            Math.min(iconWidth.toFloat() / drawableWidth, iconHeight.toFloat() / drawableHeight)
        }

        val w = (drawableWidth * scale)
        val l = Math.round((iconWidth - w) * 0.5f)
        val h = (drawableHeight * scale)
        // This is half of the leftover box height, used to centre the scaled icon vertically
        // within the box. For the 32x16 example it is round(16*0.5) = 8.
        val t = Math.round((iconHeight - h) * 0.5f).toFloat()

        val finalDrawableWidth = Math.round(w).toFloat()
        val finalDrawableHeight = Math.round(h).toFloat()

        val finalLeft = (halfWidth - finalDrawableWidth / 2).toInt()
        val finalTop = (topF - t).toInt()
        val finalRight = (finalLeft + finalDrawableWidth).toInt()
        val finalBottom = finalTop
        // The final bounds end t pixels above the text's top-minus-padding line and are centred on
        // halfWidth. These bounds replace the box set earlier on the same drawable.
        drawable.setBounds(finalLeft, (finalTop - finalDrawableHeight).toInt(), finalRight, finalBottom)
        return drawable
    }

    /**
     * 设置Drawable大小
     *
     * @param drawable
     * @return
     */
    private fun updateLeftBound(drawable: Drawable, halfWidth: Float, halfHeight: Float,
                                halfTextWidth: Float, drawablePadding: Int): Drawable {
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val iconWidth = widths[LEFT]
        val iconHeight = heights[LEFT]
        // Uses the same fit-inside rule as the top icon, so the aspect ratio is preserved and
        // smaller drawables are not enlarged.
        val scale: Float = if (drawableWidth <= iconWidth && drawableHeight <= iconHeight) {
            1.0f
        } else {
            Math.min(iconWidth.toFloat() / drawableWidth, iconHeight.toFloat() / drawableHeight)
        }
        val finalDrawableWidth = Math.round(drawableWidth * scale).toFloat()
        val finalDrawableHeight = Math.round(drawableHeight * scale).toFloat()
        // The icon's right edge sits drawablePadding left of the text's left edge. Example:
        // halfWidth 90, padding 8, halfTextWidth 40, width 32 gives left = 10.
        val finalLeft = ((halfWidth - drawablePadding - halfTextWidth - finalDrawableWidth).toInt())
        val finalTop = (halfHeight - finalDrawableHeight / 2).toInt()
        icons[LEFT]?.setBounds(finalLeft, finalTop, finalLeft + finalDrawableWidth.toInt(), finalTop + finalDrawableHeight.toInt())
        return drawable
    }

    /**
     * 为指定的Gravity设置Drawable，也可通过IconView属性指定
     *
     * @param gravity  LEFT
     * , TOP, RIGHT, BOTTOM
     * @param drawable 通过资源id获取到的大小为原drawable的设备像素大小
     */
    fun setIcon(@DrawGravity gravity: Int, drawable: Drawable, width: Int, height: Int) {
        // gravity is used as an index, so a value outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        icons[gravity] = drawable
        widths[gravity] = width
        heights[gravity] = height
        postInvalidate()
    }

    /**
     * 为指定的Gravity设置Drawable，也可通过IconView属性指定
     *
     * @param gravity
     * LEFT
     * , TOP, RIGHT, BOTTOM
     * @param drawableId
     */
    fun setIcon(@DrawGravity gravity: Int, @DrawableRes drawableId: Int) {
        // A resource id of 0 removes that side's icon, while the side's previous width and height
        // are kept.
        if (drawableId == 0) {
            icons[gravity] = null
        } else {
            icons[gravity] = resources.getDrawable(drawableId)
        }
        postInvalidate()
    }

    /**
     * 同时设置四个方向的icon
     *
     * @param drawables
     * @param widths
     * @param heights
     */
    fun setIcons(drawables: Array<Drawable?>?, widths: IntArray?, heights: IntArray?) {
        // Any null array, or one shorter than 4, makes the call do nothing at all.
        if (drawables == null || drawables.size < 4 || widths == null || widths.size < 4 || heights == null || heights.size < 4) {
            return
        }
        // The arrays are stored as given, not copied, so later changes the caller makes to them
        // show up on the next draw.
        this.icons = drawables
        this.widths = widths
        this.heights = heights
        postInvalidate()
    }
}
