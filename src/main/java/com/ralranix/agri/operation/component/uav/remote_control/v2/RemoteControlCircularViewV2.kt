/*
 * Draws two concentric circles on a SurfaceView, each either a filled color circle or a scaled
 * bitmap, with an optional stroke. Construction reads sizes, stroke widths, colors and optional
 * bitmaps from XML attributes, and then builds the paints from those values. When the surface is
 * created, a background thread redraws the whole frame once per second. It reads the center points
 * that onSizeChanged writes on the UI thread. Visibility changes and surface destruction end that
 * loop through two shared volatile fields.
 */
package com.ralranix.agri.operation.component.uav.remote_control.v2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import com.ralranix.agri.operation.R

import kotlin.math.roundToInt

class RemoteControlCircularViewV2
@JvmOverloads
constructor(context: Context,attrs: AttributeSet,defStyleAttr: Int=0):SurfaceView(context,attrs,defStyleAttr) {
    /**
     * 外圆半径
     */
    private val DEFAULT_OUTER_RADIUS = 80
    // Zero defaults: color 0 is fully transparent, and a stroke width of 0 makes the draw methods
    // skip the stroke.
    private var DEFAULT_OUTER_COLOR_BG_COLOR = 0
    private var DEFAULT_OUTER_STROKE_WIDTH = 0
    private var DEFAULT_OUTER_STROKE_COLOR = 0
    // Set only when outer_background is a BitmapDrawable; when non-null it replaces the filled
    // circle in drawOuterCircular.
    private var outerBg:Bitmap?=null


    /**
     * 内部摇杆半径
     */
    private val DEFAULT_INNER_RADIUS = 40
    private var DEFAULT_INNER_COLOR_BG_COLOR = 0
    private var DEFAULT_INNER_STROKE_WIDTH = 0
    private var DEFAULT_INNER_STROKE_COLOR = 0
    private var innerBg:Bitmap?=null


    // Working values. initViewParameter overwrites radius, stroke width and stroke color, while
    // the background color keeps its default unless a ColorDrawable is given.
    private var outerRadius = DEFAULT_OUTER_RADIUS
    private var outerBGColor = DEFAULT_OUTER_COLOR_BG_COLOR
    private var outerStrokeWidth = DEFAULT_OUTER_STROKE_WIDTH
    private var outerStrokeColor = DEFAULT_OUTER_STROKE_COLOR

    // These initializers run before the init block. innerRadius is then replaced by the
    // inner_radius attribute or 40, and innerBGColor keeps the copied 0 unless inner_background is
    // a ColorDrawable.
    private var innerRadius = DEFAULT_OUTER_RADIUS
    private var innerBGColor = outerBGColor
    private var innerStrokeWidth = outerStrokeWidth
    private var innerStrokeColor = outerStrokeColor


    // Fill paints get their color on every frame. Stroke paints take width and color once in
    // initPaint, so later changes to those fields do not reach them.
    private val outerPaint = Paint()
    private val outerStorePaint = Paint()
    private val innerPaint = Paint()
    private val innerStorePaint = Paint()

    // Both points are set to the view center in onSizeChanged and read by the draw thread; before
    // the first size change they stay at 0,0.
    private val centerPoint= Point(0,0)
    private val innerCircularPoint = Point(0,0)

    // Volatile because these are written on the UI thread and read by the draw loop on its own
    // thread.
    @Volatile
    private var drawEnable = true
    @Volatile
    private var drawThread: Thread? = null
    private var controlCallEnable = true

    private val callControlStatusHandler = Handler()

    init {
        // Order matters: initPaint copies the stroke widths and colors, so the attributes must be
        // read first.
        initViewParameter(attrs)
        initPaint()
        configSurfaceView()
        createSurfaceViewHolder()
    }
    private fun configSurfaceView(){
        keepScreenOn = true
        isFocusable = true
        isFocusableInTouchMode = true
        // Puts the surface above the window, which is why each frame is cleared to transparent
        // before the circles are drawn.
        setZOrderOnTop(true)
    }
    private fun initViewParameter(attrs: AttributeSet){
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.RemoteControlCircularViewV2)
        outerRadius = typeArray.getDimensionPixelOffset(R.styleable.RemoteControlCircularViewV2_outer_radius,DEFAULT_OUTER_RADIUS)
        outerStrokeWidth = typeArray.getDimensionPixelOffset(R.styleable.RemoteControlCircularViewV2_outer_stroke,DEFAULT_OUTER_STROKE_WIDTH)
        outerStrokeColor = typeArray.getColor(R.styleable.RemoteControlCircularViewV2_outer_stroke_color,DEFAULT_OUTER_STROKE_COLOR)
        // Only BitmapDrawable and ColorDrawable are used; any other drawable type leaves the
        // defaults in place.
        typeArray.getDrawable(R.styleable.RemoteControlCircularViewV2_outer_background)?.also{
            if (it is BitmapDrawable){
                outerBg = it.bitmap
            }else if (it is ColorDrawable){
                outerBGColor = it.color
            }
        }

        innerRadius = typeArray.getDimensionPixelOffset(R.styleable.RemoteControlCircularViewV2_inner_radius,DEFAULT_INNER_RADIUS)
        innerStrokeWidth = typeArray.getDimensionPixelOffset(R.styleable.RemoteControlCircularViewV2_inner_stroke,DEFAULT_INNER_STROKE_WIDTH)
        innerStrokeColor = typeArray.getColor(R.styleable.RemoteControlCircularViewV2_inner_stroke_color,DEFAULT_INNER_STROKE_COLOR)
        typeArray.getDrawable(R.styleable.RemoteControlCircularViewV2_inner_background)?.also{
            if (it is BitmapDrawable){
                innerBg = it.bitmap
            }else if (it is ColorDrawable){
                innerBGColor = it.color
            }
        }
        // No attribute may be read from typeArray after recycle.
        typeArray.recycle()

    }
    private fun initPaint(){
        with(outerPaint){
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        with(outerStorePaint){
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = outerStrokeWidth.toFloat()
            color = outerStrokeColor
        }
        with(innerPaint){
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        with(innerStorePaint){
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = innerStrokeWidth.toFloat()
            color = innerStrokeColor
        }
    }
    private fun createSurfaceViewHolder(){
        holder.addCallback(object :SurfaceHolder.Callback{
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Only creating and starting the thread is wrapped; an exception thrown later
                // inside run is not caught here.
                getViewRunTimeException {
                    // redraw loop on a background thread while drawing is enabled
                    Thread(object :Runnable{
                        override fun run() {
                            if (isInEditMode)return
                            // The identity check ends the loop once surfaceDestroyed clears
                            // drawThread or a newer thread replaces it. Clearing drawEnable also
                            // ends it, and a new loop starts only on the next surfaceCreated.
                            while (drawEnable && drawThread === Thread.currentThread()){
                                // lockCanvas can return null when no surface is available; that
                                // frame is skipped but the sleep still runs.
                                holder.lockCanvas()?.also{
                                    it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                    drawOuterCircular(it)
                                    drawInnerCircular(it)
                                    holder.unlockCanvasAndPost(it)
                                }
                                // One frame per second, and the loop only checks its flags after
                                // this sleep, so stopping can take up to a second.
                                Thread.sleep(1000L)
                            }
                        }

                    }).also { drawThread = it }.start()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Only signals the draw loop to stop; it does not wait for the thread to finish.
                drawThread = null
            }

        })
    }


    private fun drawOuterCircular(canvas: Canvas){
        val offsetX = centerPoint.x
        val offsetY = centerPoint.y
        // With a bitmap, it is scaled into a square of side 2*outerRadius at the center; without
        // one, a filled circle of outerBGColor is drawn.
        outerBg?.let {
            // drawBitmap uses the paint's alpha, and black is opaque, so the bitmap is drawn at
            // full opacity.
            outerPaint.color = Color.BLACK
            val size = outerRadius
            // The source is the whole bitmap and the destination is center ± radius: radius 80 and
            // center 84,84 cover 4..164 on both axes.
            canvas.drawBitmap(
                it,
                Rect(
                    0,
                    0,
                    it.width,
                    it.height
                ),
                Rect(
                    offsetX - size,
                    offsetY - size,
                    offsetX + size,
                    offsetY + size
                ), outerPaint
            )
            if (outerStrokeWidth>0) {
                // This rectangle runs from the origin to twice the center, which is the whole view
                // bounds rather than the circle's square.
                canvas.drawRect(
                    0f,
                    0f,
                    (2 * offsetX).toFloat(),
                    (2 * offsetY).toFloat(),
                    outerStorePaint
                )
            }
        }?:kotlin.run {
            outerPaint.color= outerBGColor
            canvas.drawCircle(offsetX.toFloat(),offsetY.toFloat(),outerRadius.toFloat(),outerPaint)
            // The stroke circle's radius is outerRadius + width and the stroke is centered on it,
            // so radius 80 and width 4 give a ring from 82 to 86 px from the center.
            if (outerStrokeWidth>0) canvas.drawCircle(offsetX.toFloat(),offsetY.toFloat(),outerRadius.toFloat()+outerStrokeWidth,outerStorePaint)
        }

    }
    // Mirrors drawOuterCircular, but uses innerCircularPoint and the inner sizes, bitmap and
    // paints.
    private fun drawInnerCircular(canvas: Canvas){
        val offsetX = innerCircularPoint.x
        val offsetY = innerCircularPoint.y
        innerBg?.let {
            innerPaint.color = Color.BLACK
            val size = innerRadius
            canvas.drawBitmap(
                it,
                Rect(
                    0,
                    0,
                    it.width,
                    it.height
                ),
                Rect(
                    offsetX - size,
                    offsetY - size,
                    offsetX + size,
                    offsetY + size
                ), innerPaint
            )
            if (innerStrokeWidth>0) {
                // The frame square reaches radius plus stroke width from the center: radius 40 and
                // width 4 give a square 88 px wide.
                val width = innerRadius + innerStrokeWidth
                canvas.drawRect(
                    (offsetX - width).toFloat(),
                    (offsetY - width).toFloat(),
                    (offsetX + width).toFloat(),
                    (offsetY + width).toFloat(),
                    innerStorePaint
                )
            }
        }?:kotlin.run {
            innerPaint.color= innerBGColor
            canvas.drawCircle(offsetX.toFloat(),offsetY.toFloat(),innerRadius.toFloat(),innerPaint)
            // Radius 40 and width 4 give a ring from 42 to 46 px from the center.
            if (innerStrokeWidth>0) canvas.drawCircle(offsetX.toFloat(),offsetY.toFloat(),innerRadius.toFloat()+innerStrokeWidth,innerStorePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default size fits the outer circle plus one stroke width on each side: radius 80 and
        // stroke 4 give 168.
        val defaultWd = (outerRadius + outerStrokeWidth) * 2
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)

        // AT_MOST and UNSPECIFIED both use the default regardless of the offered size; only
        // EXACTLY takes the given size.
        val widthSpec = if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.UNSPECIFIED || sizeWidth < 0) defaultWd else sizeWidth
        val heightSpec = if (modeHeight == MeasureSpec.AT_MOST || modeHeight == MeasureSpec.UNSPECIFIED || sizeHeight < 0) defaultWd else sizeHeight
        setMeasuredDimension(widthSpec,heightSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Integer halves: a width of 167 gives a center x of 83. The inner point is reset to the
        // center on every size change.
        centerPoint.x = w/2
        centerPoint.y = h/2
        innerCircularPoint.x = w/2
        innerCircularPoint.y = h/2
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Hiding stops the draw loop. Showing the view again sets the flag, but it does not
        // restart a thread that has already exited.
        when(visibility){
            View.VISIBLE -> {drawEnable = true;controlCallEnable = true}
            else ->          {drawEnable = false;controlCallEnable = false}
        }
    }
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action){
            MotionEvent.ACTION_MOVE->{

            }
            else ->{

            }
        }
        return super.onTouchEvent(event)
    }


    // Runs the block and discards any Exception, so a failure to start the draw thread leaves the
    // surface undrawn without an error.
    private fun getViewRunTimeException(viewBlock:()->Unit){
        try {
            viewBlock.invoke()
        }catch (e:Exception){
        }
    }
    private fun getAngleConvert(radian: Float):Int{
        val angle = (radian / Math.PI * 180).roundToInt()
        return when {
            angle < 0 -> -angle
            else -> 180+(180-angle)
        }
    }

}
