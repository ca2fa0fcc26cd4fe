/*
 * A vertical column, aligned to the end, holding a 40 dp compass above three text buttons for
 * layers, measure and locate. Screens attach click actions through the setOn...Click methods and
 * hide buttons with the set...Visible methods. The compass needle turns when its bearing property
 * is set.
 */
package com.ralranix.agri.map.osmdroid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.ralranix.agri.app.R

/**
 * The buttons over a map: a compass (which shows the map's bearing), the layer tools, the measure
 * tool and locate. Each button calls the action its screen sets.
 */
class SimpleMapWidgets @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** A needle that points north on a map turned by bearing degrees. */
    class CompassView(context: Context) : View(context) {
        /**
         * The setter calls invalidate, so each new bearing redraws the needle.
         */
        var bearing: Float = 0f
            set(value) {
                field = value
                invalidate()
            }

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val needle = Path()

        override fun onDraw(canvas: Canvas) {
            val cx = width / 2f
            val cy = height / 2f
            // The radius is half the shorter side, so the circle fits a view that is not square.
            val r = minOf(cx, cy)
            paint.color = 0xCC202020.toInt()
            canvas.drawCircle(cx, cy, r, paint)
            canvas.save()
            // Rotating the canvas about the centre turns both halves of the needle together.
            // restore puts the canvas back unrotated afterwards.
            canvas.rotate(bearing, cx, cy)
            needle.reset()
            // The red half tips 0.8 r above the centre on a base 0.25 r to each side, so at
            // bearing 0 it points up. The white half below mirrors it.
            needle.moveTo(cx, cy - r * 0.8f)
            needle.lineTo(cx + r * 0.25f, cy)
            needle.lineTo(cx - r * 0.25f, cy)
            needle.close()
            paint.color = Color.RED
            canvas.drawPath(needle, paint)
            needle.reset()
            needle.moveTo(cx, cy + r * 0.8f)
            needle.lineTo(cx + r * 0.25f, cy)
            needle.lineTo(cx - r * 0.25f, cy)
            needle.close()
            paint.color = Color.WHITE
            canvas.drawPath(needle, paint)
            canvas.restore()
        }
    }

    val compass = CompassView(context)
    private val layerButton = button(R.string.map_widgets_layer)
    private val measureButton = button(R.string.map_widgets_measure)
    /**
     * Only the locate button gets an id, R.id.btn_locate, so it can be looked up by that id.
     */
    private val locateButton = button(R.string.map_widgets_locate).apply { id = R.id.btn_locate }

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        // Converts 40 dp to pixels: at density 2.0 this is 80 px.
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(compass, LayoutParams(size, size))
        addView(layerButton)
        addView(measureButton)
        addView(locateButton)
    }

    private fun button(text: Int) = Button(context).apply { setText(text) }

    /**
     * Each setter replaces any action set before it.
     */
    fun setOnCompassClick(action: () -> Unit) {
        compass.setOnClickListener { action() }
    }

    fun setOnLayerClick(action: () -> Unit) {
        layerButton.setOnClickListener { action() }
    }

    fun setOnMeasureClick(action: () -> Unit) {
        measureButton.setOnClickListener { action() }
    }

    fun setOnLocateClick(action: () -> Unit) {
        locateButton.setOnClickListener { action() }
    }

    fun setLocateVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the column closes up around a hidden button.
        locateButton.visibility = if (visible) VISIBLE else GONE
    }

    fun setMeasureVisible(visible: Boolean) {
        measureButton.visibility = if (visible) VISIBLE else GONE
    }

    fun setLayerVisible(visible: Boolean) {
        layerButton.visibility = if (visible) VISIBLE else GONE
    }
}
