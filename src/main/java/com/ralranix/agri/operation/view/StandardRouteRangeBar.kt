/*
 * Draws a horizontal bar split into equal cells for a window of route items, with two thumbs that
 * mark a start and an end index, and lets the user move either thumb or drag the whole window.
 * Callers load items with setData, whose list positions become global indices, and choose the
 * visible slice with setVisualWindow. onLayout fixes the track rectangle, and onDraw derives the
 * cell width from it. Touch handling and drawing both map global indices to visual cells through
 * getItemRect. Range changes go to OnRangeChangedListener, and window drags go to
 * OnTrackDragListener.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import com.ralranix.agri.operation.base.util.kit.KitUtil
import kotlin.math.min

class StandardRouteRangeBar : View {

    companion object {
        private val TAG = StandardRouteRangeBar::class.java.simpleName
        private const val DEFAULT_MIN_HEIGHT = 100
        private const val DEBUG = false
        /**
         * mPressObj holds one of these four codes from ACTION_DOWN until ACTION_UP, and
         * ACTION_MOVE uses it to pick a handler.
         */
        private const val HIT_NOTHING = 0
        private const val HIT_THUMB_START = 1
        private const val HIT_THUMB_END = 2
        private const val HIT_TRACK = 3
    }

    /**
     * True when rangeStart is greater than rangeEnd. Both range setters recompute it, and onDraw
     * uses it to order the edges of the range background.
     */
    var isReverse = false
        private set

    /**
     * Chooses the cell order: when true, visual index 0 is at the track's left; when false, it is
     * at the track's right.
     */
    private var isLeftToRight = false
    fun isLeftToRight(): Boolean = isLeftToRight
    fun setLeftToRight(leftToRight: Boolean) { isLeftToRight = leftToRight }

    private var mDataCount: Int = 0 // Visual Window Count (e.g. 5)
    private var mVisualStart: Int = 0 // Visual Start Index (e.g. 10)
    private var mVisualEnd: Int = 0 // Visual End Index (e.g. 14)
    /**
     * Recomputed on every onDraw as track width divided by mDataCount. Touch handling uses the
     * value from the last draw and sees 0 before the first one.
     */
    private var mItemWidth: Float = 0f
    /**
     * rangeStart and rangeEnd are global indices into mData, not visual indices.
     */
    private var rangeEnd: Int = 0
    private var rangeStart: Int = 0
    private var mOnRangeChangedListener: OnRangeChangedListener? = null
    private var mOnTrackDragListener: OnTrackDragListener? = null
    /**
     * The ACTION_DOWN position, kept as the reference for track drags.
     */
    private var mPressX: Int = 0
    private var mPressY: Int = 0
    private var mPressObj: Int = 0
    private var mPressIndex: Int = -1
    /**
     * The mVisualStart captured at ACTION_DOWN, so every track move is measured from where the
     * drag began and not added step by step.
     */
    private var mPressTrackStart: Int = 0

    /**
     * When set, a press on that thumb is not treated as a thumb hit and falls through to the next
     * test.
     */
    var isLockRangeStart = false
    var isLockRangeEnd = false

    var trackColor = 0xFFF2F2F2.toInt()
    var trackColorDone = 0xFF2C9C47.toInt()
    var thumbColorStart = 0xFF24CAFA.toInt()
    var thumbColorEnd = 0xFFFFA712.toInt()
    var trackColorDivider = 0x80DDDDDD.toInt()
    var textColor = 0xFF666666.toInt()

    /**
     * Scratch rectangles reused by getItemRect, hitTestOnThumb and the draw helpers, so a returned
     * rect is overwritten by the next such call.
     */
    private val mTempDrawableRect = Rect()
    private val mTempItemRect = RectF()

    private val mTrackRect = RectF()
    private val mTrackPaddingLeft = 30
    private val mTrackPaddingRight = 30
    /**
     * Both thumb sizes are recomputed in computeSize from the start drawable's intrinsic width.
     */
    private var mThumbWidth = 50
    private var mThumbTouchWidth = 80
    private val mThumbLineWidth = 4
    var trackDividerWidth = 2

    /**
     * Keys run from 0 to size-1 in list order, so mData.size() gives the bound used when clamping
     * the range.
     */
    private val mData = SparseArray<IRouteItem>()

    private val mFillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private val mStokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    private val mTextPaint: Paint = TextPaint().apply {
        isAntiAlias = true
        textSize = KitUtil.dp2px(12f).toFloat()
        style = Paint.Style.FILL
        color = textColor
    }

    var thumbDrawableStart: Drawable? = null
    var thumbDrawableEnd: Drawable? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun getRangeStart() = rangeStart

    /**
     * Set the start of the selection range (Global Index).
     */
    fun setRangeStart(value: Int) {
        // The value is clamped to 0..size-1. With no data loaded, the second clamp turns every
        // value into -1. The listener is notified and the view redrawn only when the stored value
        // actually changes.
        var newStart = value
        if (newStart < 0) newStart = 0
        if (newStart >= mData.size()) newStart = mData.size() - 1
        if (this.rangeStart != newStart) {
            this.rangeStart = newStart
            isReverse = newStart > rangeEnd
            if (mOnRangeChangedListener != null) {
                mOnRangeChangedListener?.onRangeChanged(this, rangeStart, rangeEnd)
            }
            invalidate()
        }
    }

    fun getRangeEnd() = rangeEnd

    fun setRangeEnd(value: Int) {
        var newEnd = value
        // Clamped and reported the same way as setRangeStart.
        if (newEnd < 0) newEnd = 0
        if (newEnd >= mData.size()) newEnd = mData.size() - 1
        if (this.rangeEnd != newEnd) {
            this.rangeEnd = newEnd
            Log.i(TAG, "end=$rangeEnd")
            isReverse = rangeStart > rangeEnd
            if (mOnRangeChangedListener != null) {
                mOnRangeChangedListener?.onRangeChanged(this, rangeStart, rangeEnd)
            }
            invalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false here declines the gesture, so the view does not receive the rest
                // of it.
                if (x < mTrackRect.left || x > mTrackRect.right) return false

                mPressX = x
                mPressY = y

                // When both thumbs sit on one cell, their vertical hit areas are split. The start
                // thumb's top edge moves down to height - mThumbWidth, leaving it only the lower
                // band. The end thumb's bottom edge moves up by mThumbWidth, leaving it the area
                // above. This matches the end icon, which is drawn lifted by mThumbWidth + 4 in
                // that case.
                val isSameRange = rangeStart == rangeEnd

                // Thumb Start
                if (hitTestOnThumb(
                        x,
                        y,
                        rangeStart - mVisualStart,
                        mThumbTouchWidth.toFloat(),
                        if (isSameRange) (height - mThumbWidth).toFloat() else 0f,
                        0f,
                        true
                    ) && !isLockRangeStart
                ) {
                    mPressObj = HIT_THUMB_START
                    mPressIndex = rangeStart
                    Log.d(TAG, "Hit Thumb(START)")
                    return true
                }
                // Thumb End
                if (hitTestOnThumb(
                        x,
                        y,
                        rangeEnd - mVisualStart,
                        mThumbTouchWidth.toFloat(),
                        paddingTop.toFloat(),
                        if (isSameRange) (-mThumbWidth).toFloat() else 0f,
                        true
                    ) && !isLockRangeEnd
                ) {
                    mPressObj = HIT_THUMB_END
                    mPressIndex = rangeEnd
                    Log.d(TAG, "Hit Thumb(END)")
                    return true
                }

                // Track
                mPressObj = HIT_TRACK
                mPressTrackStart = mVisualStart
                Log.d(TAG, "Hit Track")
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                return when (mPressObj) {
                    HIT_THUMB_START, HIT_THUMB_END -> onThumbMoved(event)
                    HIT_TRACK -> onTrackMoved(event)
                    else -> super.onTouchEvent(event)
                }
            }

            MotionEvent.ACTION_UP -> {
                // A track drag reports its final position once more on release before the press
                // state is cleared.
                if (mPressObj == HIT_TRACK) {
                    onTrackMoved(event)
                }
                mPressObj = HIT_NOTHING
                mPressIndex = -1
                mPressTrackStart = -1
                // onStopTrackingTouch is sent on every ACTION_UP, whichever object was pressed.
                mOnRangeChangedListener?.onStopTrackingTouch(this@StandardRouteRangeBar)
                invalidate()
                return super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val dataCount = mDataCount
        if (dataCount <= 0) return

        // Example: a 400 px wide view has a track from 30 to 370 (340 px). A window of 10..14
        // gives mDataCount 5, so each cell is 68 px.
        mItemWidth = mTrackRect.width() / dataCount

        mFillPaint.color = trackColor
        canvas.drawRect(mTrackRect, mFillPaint)

        // Draw Dividers
        val vStart = mVisualStart
        val vEnd = mVisualEnd

        // Loop through visual items
        for (i in vStart..vEnd) {
            val rect = getItemRect(i - mVisualStart, mTempItemRect)

            if (mData.size() > 0) {
                val find = mData.indexOfKey(i)
                if (find >= 0) {
                    if ((mData[i].state and IRouteItem.STATE_DONE) == IRouteItem.STATE_DONE) {
                        mFillPaint.color = trackColorDone
                        canvas.drawRect(rect, mFillPaint)
                    }
                }
                if (find >= 0) {
                    // The lock fill is painted after the done fill, so a cell with both flags
                    // shows the lock colour.
                    if ((mData[i].state and IRouteItem.STATE_LOCK) == IRouteItem.STATE_LOCK) {
                        mFillPaint.color = Color.RED
                        canvas.drawRect(rect, mFillPaint)
                    }
                }
            }

            // Divider
            mStokePaint.strokeWidth = trackDividerWidth.toFloat()
            mStokePaint.color = trackColorDivider
            canvas.drawRect(rect, mStokePaint)
        }

        // Range Background
        if (isLeftToRight) {
            if (!isReverse) {
                mFillPaint.color = 0x80FFFF00.toInt()
                canvas.drawRect(
                    getItemRect(getVisualHead(), mTempItemRect).left, mTrackRect.top,
                    getItemRect(getVisualRear(), mTempItemRect).right, mTrackRect.bottom,
                    mFillPaint
                )
            } else {
                mFillPaint.color = 0x80FFFF00.toInt()
                canvas.drawRect(
                    getItemRect(getVisualRear(), mTempItemRect).left, mTrackRect.top,
                    getItemRect(getVisualHead(), mTempItemRect).right, mTrackRect.bottom,
                    mFillPaint
                )
            }
        }

        val isSameRange = rangeStart == rangeEnd

        // Thumb Lines
        if (inVisual(rangeStart)) {
            drawThumbLine(
                canvas,
                getVisualIndex(rangeStart),
                thumbColorStart,
                if (isSameRange) -4 else 0,
                (rangeStart + 1).toString()
            )
        }
        if (inVisual(rangeEnd)) {
            drawThumbLine(
                canvas,
                getVisualIndex(rangeEnd),
                thumbColorEnd,
                if (isSameRange) 4 else 0,
                (rangeEnd + 1).toString()
            )
        }

        // Thumb Icons
        if (inVisual(rangeStart)) {
            drawThumbIcon(canvas, getVisualIndex(rangeStart), thumbDrawableStart, 0)
        }
        if (inVisual(rangeEnd)) {
            drawThumbIcon(
                canvas,
                getVisualIndex(rangeEnd),
                thumbDrawableEnd,
                if (isSameRange) -(mThumbWidth + 4) else 0
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The track rectangle depends on the final width and height, so it is rebuilt after each
        // layout.
        computeSize()
    }

    private fun computeSize() {
        // Without a start drawable, the thumb width falls back to 50 px. The touch width is 1.5
        // times the thumb width, but never below 30 px.
        mThumbWidth = thumbDrawableStart?.intrinsicWidth ?: 50
        mThumbTouchWidth = (mThumbWidth * 1.5).toInt()
        if (mThumbTouchWidth < 30) mThumbTouchWidth = 30

        val left = mTrackPaddingLeft.toFloat()
        // Insetting the track by half a thumb at top and bottom leaves room for the icon, which
        // drawThumbIcon centres on the track's bottom edge.
        val top = (mThumbWidth / 2 + paddingTop).toFloat()
        val right = (width - mTrackPaddingRight).toFloat()
        val bottom = (height - mThumbWidth / 2 - paddingBottom).toFloat()
        mTrackRect.set(left, top, right, bottom)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = drawableState
        thumbDrawableStart?.state = drawableState
        thumbDrawableEnd?.state = drawableState
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The same rule is used for both dimensions.
        setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec))
    }

    private fun measure(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var result = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            return result
        }

        if (specMode == MeasureSpec.AT_MOST) {
            // AT_MOST caps the size at DEFAULT_MIN_HEIGHT. UNSPECIFIED uses it directly. For
            // example, AT_MOST 300 gives 100, and AT_MOST 60 gives 60.
            result = min(DEFAULT_MIN_HEIGHT, result)
        } else {
            result = DEFAULT_MIN_HEIGHT
        }
        return result
    }

    /**
     * Set the visible window range.
     *
     * @param start The global start index of the visible window.
     * @param end The global end index of the visible window.
     */
    fun setVisualWindow(start: Int, end: Int) {
        mVisualStart = start
        mVisualEnd = end
        // The window is inclusive, so 10..14 holds 5 cells. The bounds are stored without checks
        // against the data size or the range.
        mDataCount =
            end - start + 1
        invalidate()
    }

    /**
     * Set the full data list. The index in the list is used as the Global Index.
     */
    fun setData(data: List<IRouteItem>?) {
        // Only the map is replaced; the current range and the window stay as they are, and no
        // redraw is requested here.
        mData.clear()
        if (data == null) return
        var i = 0
        val count = data.size
        while (i < count) {
            val item = data[i]
            mData.put(i, item)
            i++
        }
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener) {
        mOnRangeChangedListener = listener
    }

    fun setOnTrackDragListener(listener: OnTrackDragListener) {
        mOnTrackDragListener = listener
    }

    private fun onTrackMoved(event: MotionEvent): Boolean {
        val pressX = event.x.toInt()
        // The horizontal drag distance, in cells. Example: with 68 px cells, a drag 136 px to the
        // right from a start of 10 gives offset 2, start 8 and end 12. A drag of 48 px gives 10 -
        // 0.7 = 9.3, which truncates to 9.
        val offset = (pressX - mPressX) / mItemWidth
        val start = (mPressTrackStart - offset).toInt()
        // end is the last index of the inclusive window starting at start.
        val end = mDataCount + start - 1
        // Only the listener learns the new window; mVisualStart changes only when setVisualWindow
        // is called.
        mOnTrackDragListener?.onTrackDrag(start, end)
        invalidate()
        return true
    }

    private fun onThumbMoved(event: MotionEvent): Boolean {
        val pressX = event.x.toInt()
        val pressY = event.y.toInt()
        val relativeIndex: Int = mDataCount
        var startIndex = 0
        var pressed = false
        // Scans the visual cells in order and takes the first whose full cell width contains the x
        // position, ignoring y. Positions outside every cell leave the range unchanged.
        while (startIndex < relativeIndex) {
            if (hitTestOnThumb(
                    pressX,
                    pressY,
                    startIndex,
                    mItemWidth,
                    0f,
                    0f,
                    false
                )
            ) {
                pressed = true
                break
            }
            startIndex++
        }

        if (!pressed) startIndex = 0

        if (pressed) {
            if (mPressObj == HIT_THUMB_START) {
                // The matched visual cell plus mVisualStart gives the global index. The setter
                // clamps and reports it.
                setRangeStart(startIndex + mVisualStart) // Convert Relative to Global
            } else if (mPressObj == HIT_THUMB_END) {
                setRangeEnd(startIndex + mVisualStart) // Convert Relative to Global
            }
        }

        // The listener is called again here on every move, even when no setter changed a value.
        if (mOnRangeChangedListener != null) {
            mOnRangeChangedListener?.onRangeChanged(this, rangeStart, rangeEnd)
        }

        invalidate()
        return true
    }

    /**
     * Check touch at given visual index
     *
     * @param pressX     touch coordinate X relative to view
     * @param pressY     touch coordinate Y relative to view
     * @param visualIdx  visual index (0-based within window)
     * @param touchWidth touch width for thumb
     * @param topOffset  offset added to the top edge
     * @param leftOffset offset added to the bottom edge
     * @param checkY     whether to check Y
     */
    private fun hitTestOnThumb(
        pressX: Int,
        pressY: Int,
        visualIdx: Int,
        touchWidth: Float,
        topOffset: Float,
        leftOffset: Float,
        checkY: Boolean
    ): Boolean {
        // The hit box is touchWidth wide, centred on the cell, and clamped to the track's
        // horizontal bounds. Vertically it runs from paddingTop + topOffset to height -
        // paddingBottom + leftOffset.
        val rect = getItemRect(visualIdx, mTempItemRect)
        var left = rect.centerX() - touchWidth / 2
        var right = left + touchWidth
        val top = paddingTop + topOffset
        val bottom = height - paddingBottom + leftOffset
        if (left < mTrackRect.left) left = mTrackRect.left
        if (right > mTrackRect.right) right = mTrackRect.right
        rect.set(left, top, right, bottom)
        return if (checkY) {
            rect.contains(pressX.toFloat(), pressY.toFloat())
        } else {
            pressX >= rect.left && pressX <= rect.right
        }
    }

    /**
     * Get Rect for a visual index (0..DataCount-1)
     */
    private fun getItemRect(visualIndex: Int, reuse: RectF?): RectF {
        var left: Float
        var top: Float
        var right: Float
        var bottom: Float
        if (isLeftToRight) {
            // Example with a 30..370 track and 68 px cells: visual index 0 spans 30..98 here.
            left = mTrackRect.left + mItemWidth * visualIndex
            top = mTrackRect.top
            right = left + mItemWidth
            bottom = mTrackRect.bottom
        } else {
            // Otherwise item i ends i item widths from the track's right edge, stepping leftward
            // by one item width per index.
            left = mTrackRect.right - mItemWidth * (visualIndex + 1)
            top = mTrackRect.top
            right = left + mItemWidth
            bottom = mTrackRect.bottom
        }

        // With a reuse rect, that same object is returned, so callers share one mutable rectangle.
        return if (reuse == null) {
            RectF(left, top, right, bottom)
        } else {
            reuse.set(left, top, right, bottom)
            reuse
        }
    }

    private fun inVisual(globalIndex: Int): Boolean {
        // Both bounds are inclusive, matching the window set in setVisualWindow.
        return globalIndex >= mVisualStart && globalIndex <= mVisualEnd
    }

    private fun getVisualIndex(globalIndex: Int): Int {
        return globalIndex - mVisualStart
    }

    private fun drawThumbIcon(
        canvas: Canvas,
        relativeIdx: Int,
        drawable: Drawable?,
        offsetY: Int
    ) {
        if (drawable == null) return

        val radius: Int = mThumbWidth / 2
        val centerX = getItemRect(relativeIdx, mTempItemRect).centerX()

        val left = (centerX - radius).toInt()
        // The icon is centred on the cell's x and on the track's bottom edge; offsetY moves it up
        // or down from there.
        val top = (mTrackRect.bottom - radius + offsetY).toInt()
        val right = left + mThumbWidth
        val bottom = top + mThumbWidth

        mTempDrawableRect.set(left, top, right, bottom)

        // The view's drawable state is reapplied on each draw, in addition to
        // drawableStateChanged.
        drawable.state = drawableState
        drawable.bounds = mTempDrawableRect
        drawable.draw(canvas)
    }

    private fun drawThumbLine(
        canvas: Canvas,
        visualIndex: Int,
        color: Int,
        xOffset: Int,
        text: String?
    ) {
        val rect = getItemRect(visualIndex, mTempItemRect)
        if (text != null) {
            // The label is centred horizontally over the cell and placed 4 px above the track's
            // top.
            val x = rect.centerX() - mTextPaint.measureText(text) / 2
            val y = rect.top - 4
            canvas.drawText(text, x, y, mTextPaint)
        }

        // Sets the shared stroke paint to thumb values. onDraw's divider loop sets its own values
        // again on every cell.
        mStokePaint.strokeWidth = mThumbLineWidth.toFloat()
        mStokePaint.color = color
        canvas.drawLine(
            rect.centerX() + xOffset, rect.top.toFloat(),
            rect.centerX() + xOffset, rect.bottom.toFloat(),
            mStokePaint
        )
    }

    /**
     * Calculate the visual index for the rear thumb, handling out-of-bounds cases.
     */
    private fun getVisualRear(): Int {
        // Returns the last visible cell when the end lies past the window. An end before the
        // window is not clamped and gives a negative visual index.
        return if (rangeEnd > mVisualEnd) {
            mVisualEnd - mVisualStart
        } else {
            rangeEnd - mVisualStart
        }
    }

    /**
     * Calculate the visual index for the head thumb, handling out-of-bounds cases.
     */
    private fun getVisualHead(): Int {
        // Returns cell 0 when the start lies before the window. A start past the window is not
        // clamped.
        return if (rangeStart < mVisualStart) {
            0
        } else {
            rangeStart - mVisualStart
        }
    }

    interface OnRangeChangedListener {
        /**
         * begin and end are global indices. begin may exceed end when the range is reversed.
         */
        fun onRangeChanged(view: StandardRouteRangeBar, begin: Int, end: Int)
        fun onStopTrackingTouch(view: StandardRouteRangeBar?)
    }

    interface OnTrackDragListener {
        /**
         * Receives a proposed inclusive window of global indices computed from the drag. The
         * values are not clamped.
         */
        fun onTrackDrag(begin: Int, end: Int)
    }
}
