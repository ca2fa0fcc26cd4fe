/*
 * Single-item map marker for the clustering library that plugs into both the osmdroid overlay
 * system and the map-core foreground pass. Drawing happens only in foregroundDraw, which centres a
 * pre-rasterised bitmap on position when the zoom is at most 15 and the point is inside the
 * visible bounds. Touches are tracked from ACTION_DOWN to ACTION_UP, and a short, nearly still tap
 * inside a 16dp box around the marker is forwarded to onClusterItemClick. add and remove both act
 * on map.overlayManager and ignore the provider argument.
 */
package com.ralranix.agri.mapping.map.osm.cluster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.view.MotionEvent

import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.mapcluster.cluster.Cluster
import com.ralranix.agri.mapcluster.cluster.DefaultClusterItem
import com.ralranix.agri.mapcluster.cluster.OnClusterClickListener
import com.ralranix.agri.mapcluster.cluster.view.IClusterItemMarker
import com.ralranix.agri.mapcluster.geometry.LatLng
import com.ralranix.agri.mapcluster.map.IMapProvider
import com.ralranix.agri.mapping.R

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

import kotlin.math.abs

class ClusterItemMarker(context: Context, private val map: IMap) : Overlay(), IMapOverlay,
    IMapForegroundOverlay, IClusterItemMarker<DefaultClusterItem> {
    /**
     * 初始化的唯一Id。
     */
    private var overlayId = ""
    /**
     * The id is an empty string until setId is called.
     */
    override fun getId(): String = overlayId
    override fun setId(id: String) { overlayId = id }

    /**
     * 是否显示
     */
    override fun isVisible(): Boolean = isEnabled
    /**
     * Visibility is stored as the osmdroid Overlay enabled flag.
     */
    override fun setVisible(value: Boolean) {
        isEnabled = value
    }

    override var cluster: Cluster<DefaultClusterItem>? = null
    override var data: Any? = null
    private var onClusterClickListener: OnClusterClickListener<DefaultClusterItem>? = null
    /**
     * The position defaults to (0,0) until setPosition is called. Both foregroundDraw and
     * isHitItem read it.
     */
    private var position = LatLng(0.0, 0.0)

    private var paint: Paint = Paint()
    /**
     * The down coordinates and time are recorded on ACTION_DOWN and compared on ACTION_UP to
     * decide whether the gesture was a tap.
     */
    private var startX: Float = 0f
    private var startY: Float = 0f

    private val uiHelper = UIHelper(context)

    /**
     * This is null when the drawable cannot be loaded on the API above 21 path, and foregroundDraw
     * then draws nothing.
     */
    private val markerBm: Bitmap?

    private var startDownTime: Long = 0L

    private val tempPath = Path()

    init {
        paint.isAntiAlias = true
        // On API levels above 21, the drawable is rendered onto an ARGB_4444 bitmap at its
        // intrinsic size. On 21 and below, the resource is decoded directly.
        markerBm = if (Build.VERSION.SDK_INT > 21) {
            val drawable = context.getDrawable(R.drawable.mapping_ic_land_marker)
            var bitmap: Bitmap? = null
            if (drawable != null) {
                bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_4444
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
            bitmap
        } else {
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.mapping_ic_land_marker
            )
        }
        // Seeding the time means an ACTION_UP without a preceding DOWN is measured from
        // construction.
        startDownTime = System.currentTimeMillis()
    }

    /**
     * isHitItem passes this Point to toPixels so that each touch can reuse one Point.
     */
    private val reusedPoint = Point()

    override fun setOnClusterClickListener(onClusterClickListener: OnClusterClickListener<DefaultClusterItem>) {
        this.onClusterClickListener = onClusterClickListener
    }

    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val projection = map.projection
        val latLngBounds = projection.latLngBounds
        // The marker is hidden above zoom 15, so zoom 16 draws nothing and zoom 15 draws.
        if (map.zoom > 15) {
            return
        }
        if (!latLngBounds.contains(position.latitude, position.longitude)) {
            return
        }
        // The point is projected through IMap's projection, which takes the geo support LatLng
        // type rather than the cluster LatLng.
        val point = projection.toPixels(
            com.dorravia.support.geo.LatLng(position.latitude, position.longitude)
        )
        paint.color = Color.RED
        markerBm?.let {
            // The bitmap is centred on the point. For example, a 48×48 bitmap at pixel (200,300)
            // is drawn with its top-left corner at (176,276). The width and height are halved with
            // integer division first.
            canvas.drawBitmap(
                markerBm,
                (point.x.toDouble() - it.width / 2).toFloat(),
                (point.y.toDouble() - it.height / 2).toFloat(),
                paint
            )
        }
    }

    override fun getPosition(): LatLng {
        return position
    }

    override fun setPosition(position: LatLng) {
        this.position = position
    }

    /**
     * Both remove overloads detach from map.overlayManager, and the provider is not used.
     */
    override fun remove(mapProvider: IMapProvider) {
        map.overlayManager.remove(this)
    }

    override fun add(mapProvider: IMapProvider) {
        map.overlayManager.add(this)
    }

    /**
     * This redraws the map's whole foreground layer, not just this marker.
     */
    override fun invalidate() {
        map.invalidateForeground()
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    /**
     * ACTION_UP counts as a click only if it comes within 150 ms of DOWN, moves less than 8dp on
     * each axis and lands in the hit box. For example, at 3x density 8dp is 24px, so DOWN
     * (100,100) then UP (105,103) after 120 ms qualifies when inside the box. Any other event
     * falls through to the Overlay default.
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
                    if (abs(startX - x) < uiHelper.dp2px(8f) && abs(startY - y) < uiHelper.dp2px(8f) && isHitItem(
                            mapView,
                            event
                        )
                    ) {
                        // The listener's return value decides whether the event is consumed.
                        // Without a listener, the Overlay default result is returned.
                        return if (onClusterClickListener != null) {
                            onClusterClickListener!!.onClusterItemClick(this)
                        } else {
                            super.onTouchEvent(event, mapView)
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event, mapView)
    }

    /**
     * The hit box is a square 32dp wide centred on the marker. It is projected with the osmdroid
     * MapView projection rather than the IMap one used for drawing.
     */
    private fun isHitItem(mapView: MapView, event: MotionEvent): Boolean {
        val point =
            mapView.projection.toPixels(GeoPoint(position.latitude, position.longitude), reusedPoint)
        val dp2 = uiHelper.dp2px(16f)
        val rect = Rect(point.x - dp2, point.y - dp2, point.x + dp2, point.y + dp2)

        return rect.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * This tests whether the event point lies inside the filled area of the path by clipping a
     * Region to the path's bounds. A null or empty path returns false.
     */
    fun contains(path: Path?, event: MotionEvent): Boolean {
        if (path == null || path.isEmpty) {
            return false
        }

        val r = RectF()
        path.computeBounds(r, true)
        val region = Region()
        region.setPath(path, Region(r.left.toInt(), r.top.toInt(), r.right.toInt(), r.bottom.toInt()))
        return region.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * Nothing is held that needs releasing.
     */
    override fun dispose() {

    }

    /**
     * The osmdroid draw pass renders nothing, because this overlay draws only in foregroundDraw.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {

    }
}
