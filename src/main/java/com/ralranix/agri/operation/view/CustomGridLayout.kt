/*
 * Lays children out in a grid of equal-width columns, filling rows left to right, with an optional
 * gap and divider lines between cells. The constructor reads attributes that fix the column count,
 * the divider size and colour, and whether GONE children keep their cell. onMeasure gives every
 * visible child the same exact width and adds one height per row plus the gaps. onLayout then
 * places each child by its slot number, and dispatchDraw draws lines over the gaps after the
 * children are drawn. onLayout and firstChildInSlot count slots the same way, so the lines land
 * beside the cells that layout produced.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.ralranix.agri.operation.R

class CustomGridLayout : ViewGroup {

    /**
     * Pixel size of the gap between cells and the stroke width of every divider line; it is 2 when
     * the attribute is absent.
     */
    private var dividerWidth: Int = 0
    private var dividerColor: Int = 0
    private var showDividers: Boolean = false
    /**
     * When true, a GONE child still takes a slot, which leaves an empty cell, and it is counted in
     * the row total.
     */
    private var layoutFixed: Boolean = false
    /**
     * initAttr keeps this at least 1, so the divisions and remainders by it below never divide by
     * zero.
     */
    private var columnCount: Int = 0

    private val linePaint = Paint()

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initAttr(context, attrs)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun initAttr(context: Context?, attrs: AttributeSet?) {
        val array = context?.obtainStyledAttributes(attrs, R.styleable.CustomGridLayout)

        val colum = array?.getInt(R.styleable.CustomGridLayout_columnCount, 1)

        // A null context leaves array null, which ends here in a NullPointerException.
        columnCount = colum ?: throw NullPointerException()
        dividerWidth = array!!.getDimensionPixelSize(R.styleable.CustomGridLayout_dividerWidth, 2)
        dividerColor = array.getColor(R.styleable.CustomGridLayout_dividerColor, Color.TRANSPARENT)
        showDividers = array.getBoolean(R.styleable.CustomGridLayout_dividerShow, false)
        layoutFixed = array.getBoolean(R.styleable.CustomGridLayout_layoutFixed, false)

        // All attributes are read before this point, because a recycled TypedArray must not be
        // used again.
        array.recycle()

        // An XML value of 0 or less becomes 1.
        columnCount = Math.max(columnCount, 1)

        linePaint.color = dividerColor
        linePaint.strokeWidth = dividerWidth.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This size is only provisional; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        val childWidthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val childHeightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        var myHeight = 0
        myHeight += paddingTop + paddingBottom

        val width = childWidthSize - paddingLeft - paddingRight

        var visibleItem = -1
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (child.visibility != View.GONE) {

                val lp = child.layoutParams
                // Every visible child gets the same exact width: the inner width minus the gaps,
                // shared among the columns. With 1000 px inner width, 3 columns and a 2 px divider
                // this is (1000 - 4) / 3 = 332.
                val childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    (width - dividerWidth * (columnCount - 1)) / columnCount,
                    View.MeasureSpec.EXACTLY
                )
                // Children may not use the vertical padding, and each child's own layout height is
                // resolved against the parent's height spec.
                val childHeightMeasureSpec = getChildMeasureSpec(
                    heightMeasureSpec,
                    paddingTop + paddingBottom, lp.height
                )

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)

                // A row's height is the measured height of the visible child that starts the row
                // (index 0, columnCount, and so on). It is added once per row.
                visibleItem++
                if (visibleItem % columnCount == 0) {
                    myHeight += child.measuredHeight
                }
            }
        }

        var cellCount = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)

            // This counts cells, not children: every child when layoutFixed is set, and only
            // non-GONE children otherwise.
            if (layoutFixed || !layoutFixed && child.visibility != View.GONE) cellCount++
        }

        // The row count rounds up, so 7 cells in 3 columns give 2 + 1 = 3 rows and two divider
        // gaps.
        val rows = cellCount / columnCount + if (cellCount % columnCount == 0) 0 else 1
        myHeight += dividerWidth * (rows - 1)

        // Width is the spec size only in EXACTLY mode and 0 otherwise; height is the spec size in
        // EXACTLY mode and the summed rows otherwise.
        setMeasuredDimension(
            if (widthMode == View.MeasureSpec.EXACTLY) childWidthSize else 0,
            if (heightMode == View.MeasureSpec.EXACTLY) childHeightSize else myHeight
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val childCount = childCount
        var visibleItem = -1

        for (i in 0 until childCount) {
            val child = getChildAt(i)

            // In fixed mode the slot counter moves on for every child, so a GONE child leaves a
            // hole; otherwise only visible children move it on.
            if (layoutFixed) {
                visibleItem++
            } else {
                if (!layoutFixed && child.visibility != View.GONE) {
                    visibleItem++
                }
            }

            if (child.visibility != View.GONE) {

                val width = child.measuredWidth
                val height = child.measuredHeight

                val colIndex = visibleItem % columnCount  // 所在列
                val rowIndex = visibleItem / columnCount  // 所在行

                // Each column starts one child width plus one divider further right, so with 332
                // px cells and a 2 px divider, column 2 starts at paddingLeft + 668.
                val left = paddingLeft + colIndex * width + colIndex * dividerWidth
                // This child's own height is used for every row above it, so row 2 of 100 px cells
                // with a 2 px divider starts at paddingTop + 204.
                val top = paddingTop + rowIndex * (height + dividerWidth)
                val right = left + width
                val bottom = top + height

                child.layout(left, top, right, bottom)
            }
        }
    }

    /**
     * Walks the children with the same slot numbering as onLayout and returns the first visible
     * child whose slot satisfies inSlot, or null when no child does.
     */
    private fun firstChildInSlot(inSlot: (Int) -> Boolean): View? {
        var slot = -1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (layoutFixed || child.visibility != View.GONE) slot++
            if (child.visibility != View.GONE && inSlot(slot)) return child
        }
        return null
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first, so the lines appear on top of them.
        super.dispatchDraw(canvas)
        if (showDividers) {
            var cellCount = 0

            val childCount = childCount

            for (i in 0 until childCount) {
                val child = getChildAt(i)

                if (layoutFixed) {
                    cellCount++
                } else {
                    if (child.visibility != View.GONE) {
                        cellCount++
                    }
                }
            }

            // This is the same rounded-up row count as in onMeasure.
            val rows = if (cellCount % columnCount == 0) {
                cellCount / columnCount
            } else {
                cellCount / columnCount + 1
            }

            /* draw horizontal line */
            for (i in 1 until rows) {
                // The first visible child in row i gives the row's top. Going up half a divider
                // puts the line in the middle of the gap above it.
                val rowFirstChild = firstChildInSlot { it / columnCount == i } ?: continue
                // Horizontal lines run across the content width, inside the left and right
                // padding.
                val left = paddingLeft
                val right = width - paddingRight
                val top = rowFirstChild.top - dividerWidth / 2

                canvas.drawLine(
                    left.toFloat(), top.toFloat(), right.toFloat(), top.toFloat(), linePaint
                )
            }

            /* draw vertical line */
            var total = 0
            // Adds up the height of the first visible child in each row; a row with no visible
            // child adds nothing.
            for (i in 0 until rows) {
                val child = firstChildInSlot { it / columnCount == i } ?: continue
                total += child.measuredHeight
            }
            total += (rows - 1) * dividerWidth

            // Vertical lines are placed at the left edges of the first visible children in columns
            // 1 to columnCount - 1, half a divider to their left.
            for (i in 1 until this.columnCount) {
                val child = firstChildInSlot { it % columnCount == i } ?: continue

                // Left and right are equal, so the line is vertical. dividerWidth / 2 is integer
                // division, so a 3 px divider shifts the line by 1 px.
                val left = child.left - dividerWidth /2
                val top = paddingTop
                val right = child.left - dividerWidth /2
                // The lines run from the top padding down through the summed row heights and gaps.
                val bottom = paddingTop + total

                canvas.drawLine(
                    left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), linePaint
                )
            }
        }
    }
}
