/*
 * Draws a set of land polygons and reports a tap on one of them. `draw` skips everything at zoom
 * 15 or below and otherwise lets `LandRender` paint each land that has geometry, flagged as
 * checked when its fieldGuid is in `selectedLand`. Selection is a list of id strings with no
 * duplicates; in single-select mode each add first clears the list. A short, still touch triggers
 * `onClickEvent`, which reports the first land in `data` whose first boundary ring contains the
 * touch.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.Canvas
import android.graphics.Path
import android.view.MotionEvent

import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.map.util.LandRender
import com.ralranix.agri.mapping.model.Land
import com.ralranix.cloud.agri.model.LandBean

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class MultiLandOverlay(map: IMap) : OsmOverlay(map) {
    var data: List<Land>? = null
    var onLandClickListener: OnLandClickListener? = null
    private val uiHelper: UIHelper = UIHelper(map.view.context)
    private val landRender: LandRender = LandRender(map.view.context)

    // 是否是多选  单选
    private var singleSelect = true
    /**
     * Selected land ids, compared against `Land.fieldGuid` while drawing; the add methods skip ids
     * that are already present.
     */
    val selectedLand = ArrayList<String>()

    private var startTouchTime = System.currentTimeMillis()
    private var startX: Float = 0f
    private var startY: Float = 0f

    private val path: Path = Path()
    private val reusedPoint = android.graphics.Point()

    interface OnLandClickListener {
        fun onClick(land: Land)
    }

    fun setSingleSelect(singleSelect: Boolean) {
        this.singleSelect = singleSelect
    }

    fun addSelected(landBean: LandBean) {
        val guid = landBean.guid
        // In single-select mode this clears first, so the list holds at most one id.
        if (singleSelect) {
            clearSelected()
        }
        if (!selectedLand.contains(guid)) {
            selectedLand.add(guid)
        }
    }

    fun addSelected(uid: String) {
        if (singleSelect) {
            clearSelected()
        }
        if (!selectedLand.contains(uid)) {
            selectedLand.add(uid)
        }
    }

    fun removeSelected(guid: String) {
        if (selectedLand.contains(guid)) {
            selectedLand.remove(guid)
        }
        // In single-select mode, removing any id clears the whole selection, even when that id was
        // not selected.
        if (singleSelect) {
            clearSelected()
        }
    }

    fun removeSelected(landBean: LandBean) {
        val guid = landBean.guid
        if (selectedLand.contains(guid)) {
            selectedLand.remove(guid)
        }
        if (singleSelect) {
            clearSelected()
        }
    }

    fun clearSelected() {
        selectedLand.clear()
    }

    fun isSelected(landBean: LandBean): Boolean {
        val guid = landBean.guid
        return selectedLand.contains(guid)
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (!isVisible) {
            return
        }
        if (shadow) {
            return
        }
        if (canvas == null || mapView == null) {
            return
        }
        val zoomLevel = mapView.zoomLevelDouble
        // At zoom 15 or below, nothing is drawn.
        if (zoomLevel <= 15.0) {
            return
        }
        if (data == null) {
            return
        }
        val lands = data ?: return
        if (lands.isEmpty()) {
            return
        }
        for (land in lands) {
            val gis = land.gis
            if (gis != null) {
                // Selection drives only the checked flag passed to the renderer.
                val checked = selectedLand.contains(land.fieldGuid)
                landRender.onRender(canvas, mapView, gis, checked)
            }
        }
    }

    override fun onTouchEvent(
        event: MotionEvent,
        mapView: MapView
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startTouchTime = System.currentTimeMillis()
                startX = event.x
                startY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y
                // 移动小于8dp且小于300ms视为点击事件
                if ((System.currentTimeMillis() - startTouchTime) < 300 && Math.abs(x - startX) < uiHelper.dp2px(
                        8f
                    ) &&
                    Math.abs(y - startY) < uiHelper.dp2px(8f)
                ) {
                    onClickEvent(event, mapView)
                }

            }
        }
        // Never consumes the event, so the map still handles pans and zooms.
        return super.onTouchEvent(event, mapView)
    }

    // 判断点击到的是哪一个地块
    private fun onClickEvent(e: MotionEvent, mapView: MapView) {
        val lands = data
        if (lands.isNullOrEmpty()) {
            return
        }
        // Lands without geometry or bounds are skipped; only the first bounds ring is tested, and
        // the first match in list order wins.
        for (land in lands) {
            val gis = land.gis ?: continue
            val bounds = gis.bounds
            if (bounds.isEmpty()) {
                continue
            }
            val boundPoints = bounds[0].points
            val projection = mapView.projection
            if (contains(getBoundPath(boundPoints, projection), e)) {
                onLandClickListener?.onClick(land)
                return
            }
        }
    }

    /**
     * Builds a closed screen path in the shared `path` field, which the next call overwrites;
     * returns null for an empty point list. Only the first point reuses `reusedPoint`.
     */
    private fun getBoundPath(points: List<LandBean.PointBean>, pj: Projection): Path? {
        val pointCount = points.size
        if (pointCount <= 0) {
            return null
        }
        val path = this.path

        val firstPoint = pj.toPixels(
            GeoPoint(points[0].lat, points[0].lng),
            reusedPoint
        )
        path.rewind()
        path.moveTo(firstPoint.x.toFloat(), firstPoint.y.toFloat())
        for (i in 1 until pointCount) {
            val point = pj.toPixels(
                GeoPoint(points[i].lat, points[i].lng), null
            )
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }
}
