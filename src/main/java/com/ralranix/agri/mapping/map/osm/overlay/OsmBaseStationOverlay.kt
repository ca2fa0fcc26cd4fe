/*
 * Draws a station icon with a numeric label under it for each cloud station, mobile station and
 * RTK device held in three lists. The add and clear methods change those lists and then ask the
 * whole map to redraw. draw walks cloud, mobile and RTK entries in that order, so later groups
 * paint over earlier ones. All three loops share one icon Drawable, one bounds Rect and one
 * TextPaint, whose style and color are switched and reset for every label. Visibility is the
 * osmdroid enabled flag, and removal goes through the map's overlay manager.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.CloudStation
import com.ralranix.agri.mapping.model.MobileStation
import com.ralranix.agri.mapping.rover.model.RTKDevice

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

class OsmBaseStationOverlay(val map: IMap) : Overlay(), IMapOverlay {

    /**
     * Empty until setId is called; the id is only stored and returned here.
     */
    private var overlayId = ""
    override fun getId(): String = overlayId
    override fun setId(id: String) { overlayId = id }
    /**
     * setVisible(false) disables the overlay in the osmdroid sense; draw itself does not check
     * this flag.
     */
    override fun isVisible(): Boolean = isEnabled
    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    /**
     * Refilled from the map view for every entry and used to drop entries whose center pixel is
     * off screen.
     */
    private val mScreenRect = Rect()
    private val mRingRect = Rect()
    /**
     * Shared by all labels; each label switches it to a stroked half-transparent black outline and
     * back to a white fill, so after draw it is left white, FILL, with a stroke width of 2.
     */
    private val textPaint = TextPaint()
    /**
     * The same icon is used for all three kinds of station.
     */
    private var baseStationIcon: Drawable = map.view.resources.getDrawable(R.drawable.mapping_ic_map_station)

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = 16f
        textPaint.color = Color.WHITE
    }

    /**
     * Reused as the icon bounds for every entry, so no Rect is allocated per frame.
     */
    private val rect = Rect()
    private val mobileStations = mutableListOf<MobileStation>()
    private val cloudStations = mutableListOf<CloudStation>()
    private val rtkDevices = mutableListOf<RTKDevice>()

    var ringColor = Color.BLUE

    /**
     * Entries are appended without a duplicate check, so adding the same station twice draws it
     * twice.
     */
    fun addMobileStation(station: MobileStation) {
        mobileStations.add(station)
        invalidate()
    }

    fun clearMobileStation() {
        mobileStations.clear()
        invalidate()
    }

    fun addCloudStation(station: CloudStation) {
        cloudStations.add(station)
        invalidate()
    }

    fun clearCloudStation() {
        cloudStations.clear()
        invalidate()
    }

    fun addRTKDevice(rtkDevice: RTKDevice) {
        rtkDevices.add(rtkDevice)
        invalidate()
    }

    fun clearRTKDevices() {
        rtkDevices.clear()
        invalidate()
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    /**
     * Forwards to map.invalidate, so the entire map is redrawn, not just this overlay.
     */
    override fun invalidate() {
        map.invalidate()
    }

    override fun dispose() {
    }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        val marker = this.baseStationIcon
        // Icons and labels are drawn only in the normal pass; the shadow pass draws nothing.
        if (shadow) {
            return
        }

        //cloud station
        for (station in cloudStations) {
            // A position of exactly 0,0 is treated as unset and skipped; a station with zero
            // latitude but a non-zero longitude is still drawn.
            if (station.lat == 0.0 && station.lng == 0.0) {
                continue
            }
            val point = mapView.projection.toPixels(GeoPoint(station.lat, station.lng), null)
            mapView.getScreenRect(mScreenRect)
            // Only the center pixel is tested, so an icon whose center lies just off screen is
            // skipped even if part of it would show.
            if (mScreenRect.contains(point.x, point.y).not()) {
                continue
            }
            val width = marker.intrinsicWidth
            val height = marker.intrinsicHeight
            // Centers the icon on the point: a 48 by 48 icon at pixel (100,200) gets bounds
            // (76,176,124,224). With odd sizes, integer division makes the bounds one pixel
            // smaller.
            rect.set(point.x - width / 2, point.y - height / 2, point.x + width / 2, point.y + height / 2)
            marker.bounds = rect
            marker.draw(canvas)
            val text = station.station_id.toString()
            val len = textPaint.measureText(text)
            textPaint.style = Paint.Style.FILL_AND_STROKE
            textPaint.strokeWidth = 2f
            // Masking black (0xFF000000) with 0x80000000 keeps only the top alpha bit, which gives
            // a half-transparent black outline.
            textPaint.color = Color.BLACK and 0x80000000L.toInt()
            // The baseline sits one text size below the icon's bottom edge, and the text is
            // centered by its measured width. In the example above, a label 20 px wide starts at x
            // 90 with its baseline at y 240.
            canvas.drawText(text, point.x - len / 2, point.y + height / 2 + textPaint.textSize, textPaint)
            // The white fill is drawn over the outline at the same spot.
            textPaint.color = Color.WHITE
            textPaint.style = Paint.Style.FILL
            canvas.drawText(text, point.x - len / 2, point.y + height / 2 + textPaint.textSize, textPaint)
        }

        //mobile station
        for (station in mobileStations) {
            if (station.lat == 0.0 && station.lng == 0.0) {
                continue
            }
            val point = mapView.projection.toPixels(GeoPoint(station.lat, station.lng), null)
            mapView.getScreenRect(mScreenRect)
            if (mScreenRect.contains(point.x, point.y).not()) {
                continue
            }
            val width = marker.intrinsicWidth
            val height = marker.intrinsicHeight
            rect.set(point.x - width / 2, point.y - height / 2, point.x + width / 2, point.y + height / 2)
            marker.bounds = rect
            marker.draw(canvas)
            val text = station.station_id.toString()
            val len = textPaint.measureText(text)
            textPaint.style = Paint.Style.FILL_AND_STROKE
            textPaint.strokeWidth = 2f
            textPaint.color = Color.BLACK and 0x80000000L.toInt()
            canvas.drawText(text, point.x - len / 2, point.y + height / 2 + textPaint.textSize, textPaint)
            textPaint.color = Color.WHITE
            textPaint.style = Paint.Style.FILL
            canvas.drawText(text, point.x - len / 2, point.y + height / 2 + textPaint.textSize, textPaint)
        }

        //base rtk station
        for (station in rtkDevices) {
            // RTK coordinates are floats, so the 0,0 check compares with 0f and the values are
            // widened to double for the GeoPoint.
            if (station.latitude == 0f && station.longitude == 0f) {
                continue
            }
            val point = mapView.projection.toPixels(GeoPoint(station.latitude.toDouble(), station.longitude.toDouble()), null)
            mapView.getScreenRect(mScreenRect)
            if (mScreenRect.contains(point.x, point.y).not()) {
                continue
            }
            val width = marker.intrinsicWidth
            val height = marker.intrinsicHeight
            rect.set(point.x - width / 2, point.y - height / 2, point.x + width / 2, point.y + height / 2)
            marker.bounds = rect
            marker.draw(canvas)
            val text = station.stationId.toString()
            val len = textPaint.measureText(text)
            textPaint.style = Paint.Style.FILL_AND_STROKE
            textPaint.strokeWidth = 2f
            textPaint.color = Color.BLACK and 0x80000000L.toInt()
            canvas.drawText(text, point.x - len / 2, point.y + height / 2 + textPaint.textSize, textPaint)
            textPaint.color = Color.WHITE
            textPaint.style = Paint.Style.FILL
            canvas.drawText(text, point.x - len / 2, point.y + height / 2 + textPaint.textSize, textPaint)
        }
    }
}
