/*
 * Draws a horizontal track for a list of route items and a thumb over it that covers a window of
 * visualNumber consecutive items. Done and locked items are painted as coloured runs, and a
 * selected index range is painted as a highlight. Setting data or maxVisualNumber moves the window
 * back to index 0 and recomputes geometry in computeForDrawing, which also runs on every layout.
 * onDraw places the thumb from mThumbStart and mItemWidth. Dragging in onTouchEvent, or assigning
 * thumbStart, moves the window by whole items, clamps it to the list and reports the inclusive
 * begin and end indexes to the OnThumbChangedListener.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class StandardRouteThumbnailBar : View {
    /**
     * Line status values pick a fill colour in drawLinesStatus; text gravity values pick a label
     * layout in drawTextToRect.
     */
    companion object {
        val LINE_STATUS_FINISHED = 0
        val LINE_STATUS_SELECTED = 1
        val LINE_STATUS_LOCKED = 3
        val TEXT_GRAVITY_INTERNAL = 0
        val TEXT_GRAVITY_TOP = 1
        val TEXT_GRAVITY_TOP_INSIDE = 2
    }

    var data: List<IRouteItem>? = null
        set(value) {
            // A null assignment is stored as an empty list. onDraw returns early while mCount is
            // 0, and mCount only becomes positive here, so its data!! read always sees a list that
            // was assigned.
            field = value ?: ArrayList()
            mCount = field!!.size
            mThumbStart = 0
            // With an empty list visualNumber is 0, so thumbEnd becomes -1.
            thumbEnd = visualNumber - 1
            computeForDrawing()
            invalidate()
        }

    var thumbEnd = 0
    /**
     * Upper bound on the window size; visualNumber caps it at the item count. For example, 10 with
     * 4 items gives a window of 4 and a thumb as wide as the track.
     */
    var maxVisualNumber = 0
        set(value) {
            // Re-applying the same value returns early, so the window is not reset to the start.
            if (field == value) return
            field = value
            mThumbStart = 0
            thumbEnd = visualNumber - 1
            computeForDrawing()
            invalidate()
        }

    private val TRACK_PADDING_LEFT = 30
    private val TRACK_PADDING_RIGHT = 30
    private val mTrackHeight = 30
    private val mThumbHeight = 60
    private var mThumbWidth = 100
    /**
     * Items per pixel of track width, so one item spans 1 / perPxLine pixels. drawLinesStatus
     * compares run lengths against it to skip runs no wider than one pixel.
     */
    private var perPxLine: Float = 0.toFloat()
    /**
     * When true, a press anywhere on the track starts a drag; otherwise only a press on the thumb
     * does. In both cases the window moves by the finger's offset from the press, so it does not
     * jump to the touch point.
     */
    var isMoveThumbFromTouchTrack: Boolean = false
    /**
     * True when rangeStart is greater than rangeEnd; only the two range setters change it.
     */
    var isReverse = false
        private set

    private var mCount = 0
    private val mThumbRect = RectF()
    private val mTrackRect = RectF()
    private var mFillPaint = Paint()
    private var mStrokePaint = Paint()
    private var mOnThumbChangedListener: OnThumbChangedListener? = null
    private var mThumbStart: Int = 0
    /**
     * Press X and the window start at the moment of the press. Each move is computed from these
     * rather than from the previous move, so truncation does not add up during a drag.
     */
    private var mDownX: Int = 0
    private var mDownThumbStart: Int = 0
    /**
     * Pixel width of one item on the track, or 0 when there are no items.
     */
    private var mItemWidth: Float = 0.toFloat()
    private var mThumbDragged = false

    /**
     * ARGB colours. These hex literals exceed Int range and are Longs in Kotlin, so toInt() keeps
     * the same 32 bits as an Int colour.
     */
    var thumbColor: Int = 0x80AFAFC7.toInt()
    var thumbBorderColor: Int = 0xFF000000.toInt()
    var trackColor: Int = 0xFFFFFFFF.toInt()
    var trackBorderColor: Int = 0x88C7AFAF.toInt()
    var lineSelectedColor: Int = 0x80FFFF00.toInt()
    var lineFinishedColor: Int = 0xFF2C9C47.toInt()

    val visualNumber: Int
        get() = if (maxVisualNumber > mCount) mCount else maxVisualNumber

    var isLeftToRight: Boolean = true

    var thumbStart: Int
        /**
         * 获取当前滑动游标的索引
         */
        get() = mThumbStart
        set(thumbIndex) {
            var pos = thumbIndex
            // Clamps to [0, size - visualNumber]. For example, with 20 items and a window of 5,
            // assigning 30 gives start 15 and thumbEnd 19.
            pos = Math.max(Math.min(pos, data!!.size - visualNumber), 0)
            if (mThumbStart != pos) {
                mThumbStart = pos
                thumbEnd = mThumbStart + visualNumber - 1
            }
            // The listener is notified and the view redrawn even when the clamped position equals
            // the current one.
            mOnThumbChangedListener?.onThumbChanged(mThumbStart, thumbEnd)
            invalidate()
        }

    var rangeStart: Int = 0
        set(value) {
            // The equality check runs before clamping, so it compares the raw value with the
            // stored, already clamped one.
            if (field == value) return
            field = value
            // Clamped to [0, mCount] using the item count at assignment time. A later data change
            // does not clamp the value again.
            if (field > mCount) field = mCount
            if (field < 0) field = 0
            isReverse = field > rangeEnd
            invalidate()
        }

    var rangeEnd: Int = 0
        set(value) {
            if (field == value) return
            field = value
            if (field > mCount) field = mCount
            if (field < 0) field = 0
            isReverse = rangeStart > field
            invalidate()
        }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * EXACTLY uses the spec size, AT_MOST uses the smaller of the default and the spec, and
     * UNSPECIFIED keeps the default.
     */
    private fun measureDimension(defaultSize: Int, measureSpec: Int): Int {
        var result = defaultSize
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = defaultSize
            result = Math.min(result, specSize)
        }
        return result
    }

    init {
        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size set by super is replaced by setMeasuredDimension below, which defaults to 200
        // wide and mThumbHeight + 40 = 100 high.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measureDimension(200, widthMeasureSpec)
        var height = measureDimension(mThumbHeight + 40, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // width and height are only valid after layout, so geometry is recomputed here. The values
        // computed in the setters before the first layout are replaced.
        computeForDrawing()
    }

    // 根据View的宽高计算轨道和滑块的区域
    private fun computeForDrawing() {
        var left: Float
        var top: Float
        var right: Float
        var bottom: Float

        val measuredHeight = height.toFloat()
        val measuredWidth = width.toFloat()

        val value = (TRACK_PADDING_LEFT + paddingLeft).toFloat()
        left = value
        // The track is 30 px high and centred vertically. It is inset 30 px plus the view padding
        // on each side.
        top = (measuredHeight / 2 - mTrackHeight / 2).toFloat()
        right = measuredWidth - TRACK_PADDING_RIGHT - paddingRight
        bottom = (measuredHeight / 2 + mTrackHeight / 2).toFloat()
        mTrackRect.set(left, top, right, bottom)

        // The thumb width is the window's share of the track. For example, a 660 px view with no
        // padding has a track from 30 to 630 (600 px). With 100 items and a window of 10, the
        // thumb is 60 px, mItemWidth is 6 and perPxLine is 100 / 600.
        val per = if (mCount == 0) 0f else visualNumber.toFloat() / mCount
        mThumbWidth = (per * mTrackRect.width()).toInt()

        left = value
        top = (measuredHeight / 2 - mThumbHeight / 2).toFloat()
        right = mThumbWidth + value
        bottom = (top + mThumbHeight).toFloat()
        mThumbRect.set(left, top, right, bottom)

        perPxLine = mCount / mTrackRect.width()
        mItemWidth = if (mCount > 0) mTrackRect.width() / mCount else 0f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val eventX = event.x.toInt()
        val eventY = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isMoveThumbFromTouchTrack) {
                    if (isInTrack(eventX, eventY)) {
                        mThumbDragged = true
                        mDownX = eventX
                        mDownThumbStart = mThumbStart
                        return true
                    }
                } else {
                    if (isInThumb(eventX, eventY)) {
                        mThumbDragged = true
                        mDownX = eventX
                        mDownThumbStart = mThumbStart
                        return true
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> if (mThumbDragged) {
                // Offset in whole items, truncated toward zero. With mItemWidth 6, a 20 px drag
                // moves 3 items and a -5 px drag moves none.
                val iThumbNumber = ((eventX - mDownX) / mItemWidth).toInt()
                val pos = mDownThumbStart + iThumbNumber
                // Keeps the window inside the list. With 100 items and a window of 10, pos 95 pins
                // thumbEnd at 99 and the start at 90.
                if (pos < 0) {
                    mThumbStart = 0
                    thumbEnd = mThumbStart + visualNumber - 1
                } else if (mCount - pos < visualNumber){
                    thumbEnd = mCount - 1
                    mThumbStart = thumbEnd - visualNumber + 1
                } else {
                    mThumbStart = pos
                    thumbEnd = mThumbStart + visualNumber - 1
                }
                // Fires on every move event while dragging, even if the window has not changed.
                mOnThumbChangedListener?.onThumbChanged(mThumbStart, thumbEnd)
                invalidate()
                return true
            }

            MotionEvent.ACTION_UP -> mThumbDragged = false
        }
        // Presses that hit neither the thumb nor the track, as chosen above, are left to the base
        // View handling.
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mCount <= 0) return

        // The thumb spans visualNumber items from the window start. At either end it is pinned to
        // the track edge using mThumbWidth.
        mThumbRect.left = mTrackRect.left + mThumbStart * mItemWidth
        mThumbRect.right = mThumbRect.left + visualNumber * mItemWidth
        if (mThumbRect.left <= mTrackRect.left) {
            mThumbRect.left = mTrackRect.left
            mThumbRect.right = mThumbRect.left + mThumbWidth
        } else if (mThumbRect.right >= mTrackRect.right) {
            mThumbRect.right = mTrackRect.right
            mThumbRect.left = mTrackRect.right - mThumbWidth
        }

        // 绘制滑块（轨道）
        mFillPaint.color = trackColor   // 轨道颜色
        // Layers are drawn in order so later ones cover earlier ones: track fill, done runs,
        // locked runs, selected range, track border, then the thumb and its labels.
        canvas.drawRect(mTrackRect, mFillPaint)

        /* 再画轨道中已完成的那部分 */
        // 连续的已完成航线合并为一段绘制
        val dataList = data!!
        val count = dataList.size
        var i = 0
        var continuousAmount = 0
        var startIndex = 0
        while (i < count) {
            val rangeLevel = dataList[i]
            // Adjacent items whose state contains the STATE_DONE bits are merged into one
            // rectangle. A run's position on the track comes from its first item's index field,
            // and its length counts list neighbours.
            if (rangeLevel.state and IRouteItem.STATE_DONE == IRouteItem.STATE_DONE) {
                if (continuousAmount == 0)
                    startIndex = rangeLevel.index
                continuousAmount ++

                if (i + 1 < dataList.size && dataList[i + 1].state != IRouteItem.STATE_DONE) {
                    drawLinesStatus(startIndex, continuousAmount, canvas, LINE_STATUS_FINISHED)
                    continuousAmount = 0
                } else if (i + 1 == dataList.size && continuousAmount > 0) {
                    drawLinesStatus(startIndex, continuousAmount, canvas, LINE_STATUS_FINISHED)
                    continuousAmount = 0
                }
            }
            i ++
        }

        // 再画被锁定的航线
        i = 0
        while (i < count) {
            val rangeLevel = dataList[i]
            if (rangeLevel.state and IRouteItem.STATE_LOCK == IRouteItem.STATE_LOCK) {
                if (continuousAmount == 0)
                    startIndex = rangeLevel.index
                continuousAmount ++

                if (i + 1 < dataList.size && (dataList[i + 1].state and IRouteItem.STATE_LOCK) != IRouteItem.STATE_LOCK) {
                    drawLinesStatus(startIndex, continuousAmount, canvas, LINE_STATUS_LOCKED)
                    continuousAmount = 0
                } else if (i + 1 == dataList.size && continuousAmount > 0) {
                    drawLinesStatus(startIndex, continuousAmount, canvas, LINE_STATUS_LOCKED)
                    continuousAmount = 0
                }
            }
            i ++
        }

        // The highlight starts at the lower of the two range ends and is inclusive. For example,
        // rangeStart 7 and rangeEnd 3 set isReverse, so 5 items are drawn from index 3.
        if (!isReverse)
            drawLinesStatus(rangeStart, rangeEnd - rangeStart + 1, canvas, LINE_STATUS_SELECTED)
        else
            drawLinesStatus(rangeEnd, rangeStart - rangeEnd + 1, canvas, LINE_STATUS_SELECTED)

        mStrokePaint.color = trackBorderColor
        canvas.drawRect(mTrackRect, mStrokePaint)// 轨道边框颜色

        mFillPaint.color = thumbColor
        canvas.drawRect(mThumbRect, mFillPaint)
        mStrokePaint.color = thumbBorderColor
        canvas.drawRect(mThumbRect, mStrokePaint)
        // Labels are 1-based, so a window over items 0 to 9 is labelled 1 and 10.
        drawTextToRect((mThumbStart + 1).toString(), (thumbEnd + 1).toString(), mThumbRect, TEXT_GRAVITY_TOP_INSIDE, canvas)
    }

    /**
     * wStartStr and wEndStr are measured with the paint's text size before any branch below
     * changes it.
     */
    fun drawTextToRect(startStr: String, endStr: String, rect: RectF, gravity: Int, canvas: Canvas) {
        mFillPaint.color = 0xFF999999.toInt()
        val wStartStr = mFillPaint.measureText(startStr)
        val wEndStr = mFillPaint.measureText(endStr)

        // Labels are centred vertically, with the baseline at centerY minus the average of the
        // font's top and bottom. When the end label is wider, the start label is shifted right by
        // the width difference, so both labels sit in slots wEndStr wide at the rect's ends.
        if (gravity == TEXT_GRAVITY_INTERNAL) {
            mFillPaint.textSize = 30f
            mFillPaint.textAlign = Paint.Align.LEFT
            val fontMetrics = mFillPaint.fontMetrics
            val top = fontMetrics.top
            val bottom = fontMetrics.bottom
            if (wStartStr >= wEndStr) {
                canvas.drawText(startStr, rect.left, rect.centerY() - top / 2 - bottom / 2, mFillPaint)
                canvas.drawText(endStr, rect.right - Math.max(wStartStr, wEndStr), rect.centerY() - top / 2 - bottom / 2, mFillPaint)
            } else {
                canvas.drawText(startStr, rect.left + wEndStr - wStartStr, rect.centerY() - top / 2 - bottom / 2, mFillPaint)
                canvas.drawText(endStr, rect.right - wEndStr, rect.centerY() - top / 2 - bottom / 2, mFillPaint)
            }
        } else if (gravity == TEXT_GRAVITY_TOP){
            mFillPaint.textSize = 24f
            mFillPaint.textAlign = Paint.Align.RIGHT
            var fontMetrics = mFillPaint.fontMetrics
            var bottom = fontMetrics.bottom
            canvas.drawText(startStr, rect.left, rect.top - bottom, mFillPaint)

            mFillPaint.textAlign = Paint.Align.LEFT
            fontMetrics = mFillPaint.fontMetrics
            bottom = fontMetrics.bottom
            canvas.drawText(endStr, rect.right, rect.top - bottom, mFillPaint)
        }  else if (gravity == TEXT_GRAVITY_TOP_INSIDE){
            mFillPaint.textSize = 20f
            mFillPaint.textAlign = Paint.Align.LEFT
            var fontMetrics = mFillPaint.fontMetrics
            var bottom = fontMetrics.bottom
            canvas.drawText(startStr, rect.left, rect.top - bottom, mFillPaint)

            mFillPaint.textAlign = Paint.Align.RIGHT
            fontMetrics = mFillPaint.fontMetrics
            bottom = fontMetrics.bottom
            canvas.drawText(endStr, rect.right, rect.top - bottom, mFillPaint)
        }
    }

    fun setOnThumbChangedListener(listener: OnThumbChangedListener) {
        // Holds a single listener; a new call replaces the previous one.
        this.mOnThumbChangedListener = listener
    }

    // 按状态绘制一段连续的航线
    fun drawLinesStatus(start: Int, count: Int, canvas: Canvas, lineStatus: Int) {
        // 选择颜色
        when (lineStatus) {
            LINE_STATUS_FINISHED -> mFillPaint.color = lineFinishedColor
            LINE_STATUS_SELECTED -> mFillPaint.color = lineSelectedColor
            LINE_STATUS_LOCKED -> mFillPaint.color = Color.RED
        }

        // Skips runs no wider than one pixel. Left is rounded to the nearest pixel and right is
        // truncated: with track left 30, start 3 and mItemWidth 6, left 48.5 becomes 48, and 2
        // items give right 60. A status not listed above keeps the paint's previous colour.
        if (count > perPxLine) {
            val cAmount = count.toFloat()
            val left = (mTrackRect.left.toDouble() + start * mItemWidth + 0.5).toInt().toFloat()
            val right = (left + cAmount * mItemWidth).toInt().toFloat()
            canvas.drawRect(RectF(left, mTrackRect.top, right, mTrackRect.bottom), mFillPaint)
        }
    }

    private fun setThumbStartInternal(index: Int) {
        mThumbRect.left = (TRACK_PADDING_LEFT + index * mItemWidth).toFloat()
        mThumbRect.right = mThumbRect.left + mThumbWidth

        if (mThumbRect.left <= mTrackRect.left) {
            mThumbRect.left = mTrackRect.left
            mThumbRect.right = mThumbRect.left + mThumbWidth
        } else if (mThumbRect.right >= mTrackRect.right) {
            mThumbRect.right = mTrackRect.right
            mThumbRect.left = mTrackRect.right - mThumbWidth
        }

        // 更新startThumbIndex
        mThumbStart = ((mThumbRect.left - mTrackRect.left) / mItemWidth + 0.5).toInt()
        thumbEnd = mThumbStart + visualNumber - 1
        mOnThumbChangedListener?.onThumbChanged(mThumbStart, thumbEnd)
        invalidate()
    }

    private fun isInThumb(x: Int, y: Int): Boolean {
        // Uses the thumb rect as last placed by onDraw.
        return mThumbRect.contains(x.toFloat(), y.toFloat())
    }

    private fun isInTrack(x: Int, y: Int): Boolean {
        return mTrackRect.contains(x.toFloat(), y.toFloat())
    }

    interface OnThumbChangedListener {
        /**
         * begin and end are 0-based and inclusive.
         */
        fun onThumbChanged(begin: Int, end: Int)
    }

}
