/*
 * Cluster bubble overlay that draws a cluster's item count and reports taps on it. foregroundDraw
 * works only when the map's view is an osmdroid MapView and the position is inside its bounding
 * box. It then draws two translucent concentric circles with the count in white, with no zoom
 * cutoff. Touch handling mirrors the single-item marker but uses fixed pixel thresholds and calls
 * onClusterClick with the cluster.
 */
package com.ralranix.agri.mapping.map.osm.cluster

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.DefaultClusterItem
import com.ralranix.agri.mapcluster.cluster.OnClusterClickListener
import com.ralranix.agri.mapcluster.cluster.view.IClusterMarker
import com.ralranix.agri.mapcluster.geometry.LatLng
import com.ralranix.agri.mapcluster.map.IMapProvider

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

import kotlin.math.abs

class ClusterMarker(private val map: IMap) : Overlay(), IMapOverlay, IMapForegroundOverlay,
    IClusterMarker<DefaultClusterItem> {
    /**
     * The size of this cluster is the number drawn. It must be non-null by the time a tap reaches
     * a registered listener, because the click path dereferences it with !!.
     */
    override var cluster: Cluster<DefaultClusterItem>? = null
    override var data: Any? = null
    private var onClusterClickListener: OnClusterClickListener<DefaultClusterItem>? = null

    /**
     * 初始化的唯一Id。
     */
    private var overlayId = ""
    override fun getId(): String = overlayId
    override fun setId(id: String) { overlayId = id }

    /**
     * 是否显示
     */
    override fun isVisible(): Boolean = isEnabled
    override fun setVisible(value: Boolean) {
        isEnabled = value
    }

    /**
     * 点的经纬度
     */
    private var position = LatLng(0.0, 0.0)

    private var paint: Paint = Paint()

    /**
     * This ARGB colour has partial alpha. Drawing it twice means the 24px inner circle covers its
     * area twice and looks more opaque than the 32px outer ring.
     */
    private val color = 0x7a0182ff
    private var startX: Float = 0f
    private var startY: Float = 0f

    /**
     * The time is seeded at construction so that an UP without a preceding DOWN has a reference
     * point.
     */
    private var startDownTime: Long = 0L


    init {
        startDownTime = System.currentTimeMillis()
    }

    override fun setOnClusterClickListener(onClusterClickListener: OnClusterClickListener<DefaultClusterItem>) {
        this.onClusterClickListener = onClusterClickListener
    }

    override fun getPosition(): LatLng {
        return position
    }

    override fun setPosition(position: LatLng) {
        this.position = position
    }

    /**
     * Both remove overloads and add act on map.overlayManager and ignore the provider.
     */
    override fun remove(mapProvider: IMapProvider) {
        map.overlayManager.remove(this)
    }

    override fun add(mapProvider: IMapProvider) {
        map.overlayManager.add(this)
    }

    /**
     * This redraws the whole foreground layer.
     */
    override fun invalidate() {
        map.invalidateForeground()
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    /**
     * Any other view type draws nothing. The bounding box and projection both come from the
     * osmdroid MapView.
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val view = map.view
        if (view !is MapView) {
            return
        }

        if (!view.boundingBox.contains(position.latitude, position.longitude)) {
            return
        }
        val projection = view.projection ?: return
        // A null output Point makes osmdroid allocate a new Point on each draw.
        val point = projection.toPixels(GeoPoint(position.latitude, position.longitude), null)
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = color
        // A missing cluster is drawn as 0.
        val i = cluster?.getSize() ?: 0
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 32f, paint)
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 24f, paint)
        paint.color = Color.WHITE
        paint.textSize = 24f
        val s: String = i.toString()
        val measureText: Float = paint.measureText(s)
        val fontMetrics: Paint.FontMetrics = paint.getFontMetrics()
        val f: Float = fontMetrics.descent - fontMetrics.ascent
        // The text is centred horizontally by subtracting half its measured width. Its baseline is
        // dropped a quarter of the text height below centre; for example, if descent minus ascent
        // is 28, the baseline sits 7px below the point.
        canvas.drawText(s, point.x - measureText / 2, point.y + f / 4, paint)
    }

    /**
     * A tap is an UP within 150 ms of DOWN that moves less than 20 raw pixels on each axis and
     * falls inside the hit box. These pixel limits do not scale with density, unlike the dp
     * thresholds of the item marker.
     */
    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                startX = event.x
                startY = event.y
                startDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y
                val deltaTime: Long = System.currentTimeMillis() - startDownTime
                if (deltaTime < 150) {
                    if (abs(startX - x) < 20 && abs(startY - y) < 20 && isHitItem(mapView, event)) {
                        return if (onClusterClickListener != null) {
                            onClusterClickListener!!.onClusterClick(this, cluster!!)
                        } else {
                            super.onTouchEvent(event, mapView)
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event, mapView)
    }

    private val reusedPoint = Point()

    /**
     * The square extends 26px each side of the projected point, so it is 52px wide, and the same
     * reusedPoint is filled on every touch.
     */
    private fun isHitItem(mapView: MapView, event: MotionEvent): Boolean {
        val point =
            mapView.projection.toPixels(GeoPoint(position.latitude, position.longitude), reusedPoint)
        val rect = Rect(point.x - 26, point.y - 26, point.x + 26, point.y + 26)
        return rect.contains(event.x.toInt(), event.y.toInt())
    }


    /**
     * Nothing is held that needs releasing.
     */
    override fun dispose() {

    }

    /**
     * The osmdroid draw pass renders nothing, because drawing happens in foregroundDraw.
     */
    override fun draw(c: Canvas, osmv: MapView, shadow: Boolean) {

    }
}
