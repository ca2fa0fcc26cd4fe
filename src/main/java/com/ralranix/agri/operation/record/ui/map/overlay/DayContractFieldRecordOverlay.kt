/*
 * Draws one field's boundary, its barrier polygons and the recorded flight routes of several task
 * records onto an osmdroid map, plus a device icon for selected records. draw() first paints the
 * land from the value given to setLand, then walks a copy of the task-record map and splits each
 * record's waypoints by the bits in ref_type into work, shift, avoid and no-spray polylines.
 * Selected records, tracked by key in a Selector, also get their start and go-home legs with
 * arrows and the device icon. All paths and paints come from one shared tempPath and tempPaint, so
 * each built path must be drawn before the next one is built.
 */
package com.ralranix.agri.operation.record.ui.map.overlay

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean
import com.ralranix.agri.operation.record.model.TaskRecord
import com.ralranix.agri.operation.record.model.Waypoint
import com.ralranix.agri.operation.record.selector.Selector
import com.ralranix.agri.operation.record.util.ColorUtil
import com.ralranix.agri.operation.record.util.DrawUtil
import com.dorravia.support.geo.LatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay
import java.util.HashMap

class DayContractFieldRecordOverlay(map: IMap) : BaseRecordOsmOverlay(map) {

    /**
     * Public read, private write, and set to 0 here; getWorkPath separately treats any ref_type of
     * 0 or below as a work point.
     */
    var REF_TYPE_NONE = 0
        private set

    private var field: DayWorkContractFieldBean.Land? = null
    private var heading = 0

    /**
     * These flags are bits 12 to 14 (4096, 8192, 16384), above the low type bits, so one ref_type
     * can carry a flag and a type together: 4096 or 2 gives 4098, a work-flagged avoid point.
     */
    private val REF_TYPE_FLAG_WORK = 1 shl 12
    private val REF_TYPE_FLAG_START = 1 shl 13
    private val REF_TYPE_FLAG_GOHOME = 1 shl 14
    /**
     * Each type is a single low bit tested with a bitwise and; TASK is the exception in
     * getWorkPath, where ref_type must equal exactly 1.
     */
    val REF_TYPE_TASK = 1
    val REF_TYPE_AVOID = 2
    val REF_TYPE_UNSPRAY = 4
    val REF_TYPE_GUIDE = 8
    val REF_TYPE_SHIFT = 16
    val REF_TYPE_ROUND = 32

    /**
     * The double-bang makes construction throw a NullPointerException if the helper returns no
     * drawable.
     */
    private val deviceIcon = uiHelper.getDrawable(R.drawable.operation_record_ic_device_online)!!

    /**
     * Only stores the land; it shows up on the next draw pass.
     */
    fun setLand(field: DayWorkContractFieldBean.Land) {
        this.field = field

    }

    private val tempPaint = Paint()
    private val tempPath = Path()

    /**
     * Keys here are the same keys the selector is queried with in drawRouters.
     */
    private var taskRecords = hashMapOf<String, TaskRecord>()

    private val selector = Selector()

    /**
     * Keeps the caller's map by reference rather than copying it; drawRouters copies it per frame
     * instead.
     */
    fun setTaskRecord(taskRecords: HashMap<String, TaskRecord>) {
        this.taskRecords = taskRecords

    }

    /**
     * Selection is by task-record key, and several keys may be selected at once.
     */
    fun setSelectTaskRecord(key: String, selected: Boolean) {
        selector.setSelected(key, selected)

    }

    /**
     * Mutated in place by updateDevicePosition, so it reads (0, 0) until the first update.
     */
    private val devicePosition = GeoPoint(0.0, 0.0)

    init {

        tempPaint.isAntiAlias = true
    }

    fun updateDevicePosition(position: LatLng) {
        devicePosition.latitude = position.latitude
        devicePosition.longitude = position.longitude
    }

    fun updateDeviceHeading(heading: Int) {
        this.heading = heading
    }


    /**
     * Both null arguments end the pass silently; the shadow flag is not checked, so the same
     * content is drawn whatever its value.
     */
    override fun draw(c: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (c == null) {
            return
        }
        if (mapView == null) {
            return
        }
        // The land goes first so the route lines paint over the boundary fill.
        val pj = mapView.projection
        drawLand(c, pj)
        drawRouters(c, mapView)
    }


    private fun drawRouters(c: Canvas, mapView: MapView) {
        val projection = mapView.projection
        // Iterates a shallow copy so that changes to the stored map while drawing cannot disturb
        // this loop.
        val taskRecords =
            HashMap(taskRecords)
        for ((key, value) in taskRecords) {
            // Only the first route of each record is drawn; records with no routes are skipped.
            val route = value.route
            if (route.isEmpty()) {
                continue
            }
            val waypoints = route[0].waypoints
            val selected = selector.isSelected(key)
            // Every getter returns the shared tempPath after rewinding it, so each path has to be
            // drawn here before the next getter overwrites it.
            getWorkPath(waypoints, projection).takeIf {
                it != null
            }?.let {
                drawWorkPath(c, it, selected)
            }
            getShitPath(waypoints, projection).takeIf {
                it != null
            }?.let {
                drawShitPath(c, it, selected)
            }
            getObstacleAvoidPath(waypoints, projection).takeIf {
                it != null
            }?.let {
                drawObstacleAvoidPath(c, it, selected)
            }
            getNoSprayPath(waypoints, projection).takeIf {
                it != null
            }?.let {
                drawNoSprayPath(c, it, selected)
            }
            // Start and go-home legs, their arrows and the device icon are drawn only for selected
            // records.
            if (selected) {
                getStartPath(waypoints, projection).takeIf {
                    it != null
                }?.let {
                    drawStartPath(c, it)
                    drawStartArrow(c, projection, waypoints)

                }
                getGohomePath(waypoints, projection).takeIf {
                    it != null
                }?.let {
                    drawGohomePath(c, it)
                    drawGohomeArrow(c, projection, waypoints)
                }
                // The icon is drawn once per selected record that has waypoints, always at the
                // same devicePosition.
                if (waypoints.isNotEmpty()) {
                    drawDevice(c, devicePosition, mapView)
                }

            }


        }
    }

    /**
     * Centres the icon on the device's screen pixel and draws it turned by the last heading set
     * through updateDeviceHeading.
     */
    private fun drawDevice(
        canvas: Canvas,
        geoPoint: GeoPoint,
        mapView: MapView
    ) {
        val marker = deviceIcon
        val projection = mapView.projection
        val screenPoint = projection.toPixels(geoPoint, null)

        val w = marker.intrinsicWidth

        val h = marker.intrinsicHeight

        val rect = Rect(0, 0, w, h)

        // Shifts the bounds by half the size so the icon's centre sits at the origin, for example
        // 48 by 48 gives (-24, -24, 24, 24), which drawAt then moves to the screen point.
        rect.offset(-(w * 0.5f).toInt(), -(h * 0.5f).toInt())
        marker.bounds = rect

        // FIXME 计算偏转角度
        // 偏转信息的取得,地图的偏转角度也要计算
        val rotate = -heading

        // The negated heading goes in as the orientation argument, and the shadow argument is
        // false.
        Overlay.drawAt(
            canvas,
            marker,
            screenPoint.x,
            screenPoint.y,
            false, rotate.toFloat()
        )


    }


    /**
     * Builds one open polyline through every start-flagged waypoint in list order, or returns null
     * when there is none.
     */
    private fun getStartPath(
        waypoints: List<Waypoint>,
        pj: Projection
    ): Path? {
        val startPoint = getStartPoint(waypoints)
        if (startPoint.isEmpty()) {
            return null
        }
        startPoint[0].let {
            val pixel = pj.toPixels(GeoPoint(it.lat, it.lng), null)

            val path = tempPath
            path.rewind()
            path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
            var i = 1
            val s = startPoint.size
            while (i < s) {

                val point = startPoint[i]

                val p = pj.toPixels(GeoPoint(point.lat, point.lng), null)

                path.lineTo(p.x.toFloat(), p.y.toFloat())

                i++
            }
            return path
        }

    }

    /**
     * Keeps the original waypoint order, which both the start path and the start arrows depend on.
     */
    private fun getStartPoint(
        waypoints: List<Waypoint>
    ): List<Waypoint> {
        val startPoint =
            mutableListOf<Waypoint>()
        waypoints.forEach {
            if (it.ref_type and REF_TYPE_FLAG_START == REF_TYPE_FLAG_START) {
                startPoint.add(it)
            }
        }
        return startPoint
    }


    /**
     * Collects the work points and joins them into one polyline, lifting the pen at points that
     * carry the avoid, no-spray or shift bit; returns null when no point qualifies.
     */
    private fun getWorkPath(
        waypoints: List<Waypoint>,
        pj: Projection
    ): Path? {
        val workPoint =
            mutableListOf<Waypoint>()
        waypoints.forEach {
            // A point qualifies if it has the WORK flag, if ref_type is exactly 1, or if ref_type
            // is 0 or negative; a plain 3 with no flag is left out.
            if (it.ref_type and REF_TYPE_FLAG_WORK == REF_TYPE_FLAG_WORK
                || it.ref_type == REF_TYPE_TASK
                || it.ref_type <= 0
            ) {
                workPoint.add(it)
            }
        }

        if (workPoint.isEmpty()) {
            return null
        }
        workPoint[0].let {
            val pixel = pj.toPixels(GeoPoint(it.lat, it.lng), null)
            val path = tempPath
            path.rewind()
            path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
            var i = 1
            val s = workPoint.size
            while (i < s) {
                val point = workPoint[i]
                val p = pj.toPixels(GeoPoint(point.lat, point.lng), null)
                // moveTo leaves a gap that ends at this point, so no segment leads into an avoid,
                // no-spray or shift point. For 4096, 4112, 4096 that gives a line only from the
                // second point to the third.
                if (point.ref_type and REF_TYPE_AVOID == REF_TYPE_AVOID
                    || point.ref_type and REF_TYPE_UNSPRAY == REF_TYPE_UNSPRAY
                    || point.ref_type and REF_TYPE_SHIFT == REF_TYPE_SHIFT
                ) {
                    path.moveTo(p.x.toFloat(), p.y.toFloat())
                } else {
                    path.lineTo(p.x.toFloat(), p.y.toFloat())

                }

                i++
            }
            return path
        }


    }


    /**
     * Uses the same work-flagged points but draws the opposite way: a segment is drawn only into
     * points whose SHIFT bit is set. For 4096, 4112, 4096 it draws the first point to the second
     * and then lifts the pen.
     */
    private fun getShitPath(
        waypoints: List<Waypoint>,
        pj: Projection
    ): Path? {
        val shitPoint =
            mutableListOf<Waypoint>()
        waypoints.forEach {
            if (it.ref_type and REF_TYPE_FLAG_WORK == REF_TYPE_FLAG_WORK
            ) {
                shitPoint.add(it)
            }
        }
        if (shitPoint.isEmpty()) {
            return null
        }
        shitPoint[0].let {
            val pixel = pj.toPixels(GeoPoint(it.lat, it.lng), null)
            val path = tempPath
            path.rewind()
            path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
            var i = 1
            val s = shitPoint.size
            while (i < s) {
                val point = shitPoint[i]
                val p = pj.toPixels(GeoPoint(point.lat, point.lng), null)
                if (point.ref_type and REF_TYPE_SHIFT == REF_TYPE_SHIFT
                ) {
                    path.lineTo(p.x.toFloat(), p.y.toFloat())
                } else {
                    path.moveTo(p.x.toFloat(), p.y.toFloat())

                }

                i++
            }
            return path
        }

    }

    /**
     * Same scheme as getShitPath, but segments are drawn only into points with the AVOID bit,
     * value 2.
     */
    private fun getObstacleAvoidPath(
        waypoints: List<Waypoint>,
        pj: Projection
    ): Path? {
        val obstaclePoint =
            mutableListOf<Waypoint>()
        waypoints.forEach {
            if (it.ref_type and REF_TYPE_FLAG_WORK == REF_TYPE_FLAG_WORK
            ) {
                obstaclePoint.add(it)
            }
        }
        if (obstaclePoint.isEmpty()) {
            return null
        }
        obstaclePoint[0].let {
            val pixel = pj.toPixels(GeoPoint(it.lat, it.lng), null)
            val path = tempPath
            path.rewind()
            path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
            var i = 1
            val s = obstaclePoint.size
            while (i < s) {
                val point = obstaclePoint[i]
                val p = pj.toPixels(GeoPoint(point.lat, point.lng), null)
                if (point.ref_type and REF_TYPE_AVOID == REF_TYPE_AVOID
                ) {
                    path.lineTo(p.x.toFloat(), p.y.toFloat())
                } else {
                    path.moveTo(p.x.toFloat(), p.y.toFloat())

                }

                i++
            }
            return path
        }

    }

    /**
     * Same scheme again, drawing segments only into points with the UNSPRAY bit, value 4.
     */
    private fun getNoSprayPath(
        waypoints: List<Waypoint>,
        pj: Projection
    ): Path? {
        val noSprayPoint =
            mutableListOf<Waypoint>()
        waypoints.forEach {
            if (it.ref_type and REF_TYPE_FLAG_WORK == REF_TYPE_FLAG_WORK
            ) {
                noSprayPoint.add(it)
            }
        }
        if (noSprayPoint.isEmpty()) {
            return null
        }
        noSprayPoint[0].let {
            val pixel = pj.toPixels(GeoPoint(it.lat, it.lng), null)
            val path = tempPath
            path.rewind()
            path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
            var i = 1
            val s = noSprayPoint.size
            while (i < s) {
                val point = noSprayPoint[i]
                val p = pj.toPixels(GeoPoint(point.lat, point.lng), null)
                if (point.ref_type and REF_TYPE_UNSPRAY == REF_TYPE_UNSPRAY
                ) {
                    path.lineTo(p.x.toFloat(), p.y.toFloat())
                } else {
                    path.moveTo(p.x.toFloat(), p.y.toFloat())

                }

                i++
            }
            return path
        }

    }

    /**
     * Joins the points from getGohomePoint into one open polyline, including the waypoint appended
     * after the go-home points.
     */
    private fun getGohomePath(
        waypoints: List<Waypoint>,
        pj: Projection
    ): Path? {
        val startPoint = getGohomePoint(waypoints)
        if (startPoint.isEmpty()) {
            return null
        }
        startPoint[0].let {
            val pixel = pj.toPixels(GeoPoint(it.lat, it.lng), null)

            val path = tempPath
            path.rewind()
            path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
            var i = 1
            val s = startPoint.size
            while (i < s) {

                val point = startPoint[i]
                val p = pj.toPixels(GeoPoint(point.lat, point.lng), null)

                path.lineTo(p.x.toFloat(), p.y.toFloat())


                i++
            }
            return path
        }

    }

    /**
     * Returns the go-home-flagged points, plus the waypoint that comes just before the first of
     * them in the full list. For [W0, W1, G2, G3] the result is [G2, G3, W1], so the drawn leg
     * runs G2 to G3 and then back to W1.
     */
    private fun getGohomePoint(waypoints: List<Waypoint>): MutableList<Waypoint> {
        val startPoint =
            mutableListOf<Waypoint>()
        waypoints.forEach {
            if (it.ref_type and REF_TYPE_FLAG_GOHOME == REF_TYPE_FLAG_GOHOME) {
                startPoint.add(it)
            }
        }
        if (startPoint.isEmpty()) {
            return  mutableListOf()
        }
        // indexOf looks up the first element that compares equal to the first go-home point.
        val indexOf = waypoints.indexOf(startPoint[0])

        val index = indexOf - 1
        // The condition index > -1 is what skips the append when the first go-home point is at
        // position 0.
        if (index > -1 && indexOf < waypoints.size){
            startPoint.add(waypoints[index])
        }
        return startPoint
    }

    /**
     * Draws one arrow for each consecutive pair in the go-home list, and does nothing with fewer
     * than two points.
     */
    private fun drawGohomeArrow(
    canvas: Canvas,
    projection: Projection,
    waypoints: List<Waypoint>
    ) {
        val mutableList = getGohomePoint(waypoints)
        if (mutableList.size < 2){
            return
        }
        var i = 0
        val s = mutableList.size - 1
        while (i < s) {
            val waypoint = mutableList[i]
            val waypoint2 = mutableList[i + 1]
            val from = projection.toPixels(GeoPoint(waypoint.lat, waypoint.lng), null)
            val to = projection.toPixels(GeoPoint(waypoint2.lat, waypoint2.lng), null)
            // Passes the pair to DrawUtil in the opposite order from drawStartArrow, with to
            // before from. The scale is the zoom divided by 18.
            DrawUtil.drawArrowOnLine(
                canvas,
                to,
                from,
                MapObjectRes.color.ROUTE_GOHOME,
                (map.zoom / 18.0).toFloat()
            )
            i++
        }

    }

    /**
     * Dashed with 6 px on and 6 px off, phase 4; the effect has to be set on each call because
     * tempPaint keeps whatever the previous draw left on it.
     */
    private fun drawStartPath(canvas: Canvas, path: Path) {
        val paint = tempPaint
        paint.pathEffect = DashPathEffect(floatArrayOf(6f, 6f), 4f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
        paint.color = MapObjectRes.color.ROUTE_START
        canvas.drawPath(path, paint)

    }

    /**
     * Rebuilds the start list from the waypoints instead of reading tempPath, which may already
     * hold a different path by now.
     */
    private fun drawStartArrow(
        canvas: Canvas,
        projection: Projection,
        waypoints: List<Waypoint>
    ) {
        val startPoint = getStartPoint(waypoints)
        if (startPoint.size < 2){
            return
        }
        var i = 0
        val s = startPoint.size - 1
        while (i < s) {
            val waypoint = startPoint[i]
            val waypoint2 = startPoint[i + 1]
            val from = projection.toPixels(GeoPoint(waypoint.lat, waypoint
        .lng), null)
            val to = projection.toPixels(GeoPoint(waypoint2.lat, waypoint2
                .lng), null)
            // The arrow scale grows with zoom: zoom 18 gives 1.0 and zoom 9 gives 0.5.
            DrawUtil.drawArrowOnLine(
                canvas,
                from,
                to,
                MapObjectRes.color.ROUTE_START,
                (map.zoom / 18.0).toFloat()
            );
            i++
        }
    }

    /**
     * The only solid route style. Selected records are drawn fully opaque and the rest with alpha
     * 80.
     */
    private fun drawWorkPath(canvas: Canvas, path: Path, selected: Boolean) {
        val paint = tempPaint
        // Clears any dash effect left on the shared paint by an earlier dashed draw.
        paint.pathEffect = null
        val alpha = if (selected) 255 else 80
        val alphaColor = ColorUtil.getAlphaColor(
            MapObjectRes.color.ROUTE_ACTIVATED,
            alpha
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
        paint.color = alphaColor
        canvas.drawPath(path, paint)

    }

    /**
     * Same colour and alpha rule as the work path, but dashed, so shift segments stand apart from
     * the solid work line.
     */
    private fun drawShitPath(canvas: Canvas, path: Path, selected: Boolean) {
        val paint = tempPaint
        paint.pathEffect = DashPathEffect(floatArrayOf(6f, 6f), 4f)
        val alpha = if (selected) 255 else 80
        val alphaColor = ColorUtil.getAlphaColor(
            MapObjectRes.color.ROUTE_ACTIVATED,
            alpha
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
        paint.color = alphaColor
        canvas.drawPath(path, paint)
    }

    /**
     * Same dashed style as drawShitPath, applied to the avoid segments.
     */
    private fun drawObstacleAvoidPath(canvas: Canvas, path: Path, selected: Boolean) {
        val paint = tempPaint
        paint.pathEffect = DashPathEffect(floatArrayOf(6f, 6f), 4f)
        val alpha = if (selected) 255 else 80
        val alphaColor = ColorUtil.getAlphaColor(
            MapObjectRes.color.ROUTE_ACTIVATED,
            alpha
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
        paint.color = alphaColor
        canvas.drawPath(path, paint)
    }

    /**
     * Same dashed style again, applied to the no-spray segments.
     */
    private fun drawNoSprayPath(canvas: Canvas, path: Path, selected: Boolean) {
        val paint = tempPaint
        paint.pathEffect = DashPathEffect(floatArrayOf(6f, 6f), 4f)
        val alpha = if (selected) 255 else 80
        val alphaColor = ColorUtil.getAlphaColor(
            MapObjectRes.color.ROUTE_ACTIVATED,
            alpha
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
        paint.color = alphaColor
        canvas.drawPath(path, paint)
    }

    /**
     * Has no selection alpha, because it is only called for selected records.
     */
    private fun drawGohomePath(canvas: Canvas, path: Path) {
        val paint = tempPaint
        paint.pathEffect = DashPathEffect(floatArrayOf(6f, 6f), 4f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
        paint.color = MapObjectRes.color.ROUTE_GOHOME
        canvas.drawPath(path, paint)
    }


    /**
     * Does nothing until setLand has supplied a land. The boundary is filled and stroked first,
     * then each barrier on top of it.
     */
    private fun drawLand(canvas: Canvas, pj: Projection) {

        field?.let { field ->


            field.bound.let {
                // This return leaves drawLand entirely, so with an empty boundary the barriers are
                // not drawn either.
                if (it.isEmpty()) {
                    return
                }

                val latlngList = it.map {
                    LatLng(it.lat, it.lng)
                }

                val borderPaths = getPathFormLatLngs(latlngList, pj)
                drawBounds(canvas, borderPaths)

                // A null barriers list is skipped. Each barrier is turned into a path and drawn
                // before the next one reuses tempPath.
                val borders = field.barriers
                borders?.forEach { land ->
                    land.let { border ->
                        val point = border.points
                        val polygons = point.map {
                            LatLng(it.lat, it.lng)
                        }
                        val path = getPathFormLatLngs(polygons, pj)
                        drawBarrier(canvas, path)
                    }
                }
            }
        }

    }


    /**
     * Fills the polygon and then strokes its outline. The callers here never pass isSelected, so
     * the non-activated fill colour is used.
     */
    private fun drawBarrier(canvas: Canvas, path: Path?, isSelected: Boolean = false) {
        path?.let {
            val paint: Paint = tempPaint
            paint.pathEffect = null
            val color =
                if (isSelected) MapObjectRes.color.OBSTACLE_ACTIVATED_FILL else MapObjectRes.color.OBSTACLE_FILL
            paint.style = Paint.Style.FILL
            paint.color = color
            canvas.drawPath(path, paint)

            paint.style = Paint.Style.STROKE
            paint.strokeWidth = MapObjectRes.dimen.OBSTACLE_BORDER
            paint.color = MapObjectRes.color.OBSTACLE
            canvas.drawPath(path, paint)
        }

    }


    /**
     * Converts geographic points to pixels through the projection and returns a closed polygon in
     * tempPath, or null for an empty list; a single point gives just a move and a close.
     */
    private fun getPathFormLatLngs(
        latlngList: List<LatLng>,
        pj: Projection
    ): Path? {

        val s = latlngList.size
        if (s <= 0) {
            return null
        }

        latlngList[0].let {
            val startP = pj.toPixels(GeoPoint(it.latitude, it.longitude), null)

            val path = tempPath
            path.rewind()
            path.moveTo(startP.x.toFloat(), startP.y.toFloat())
            var i = 1
            while (i < s) {

                val latLng = latlngList[i]
                val geoPoint = GeoPoint(latLng.latitude, latLng.longitude)
                val p = pj.toPixels(geoPoint, null)

                path.lineTo(p.x.toFloat(), p.y.toFloat())

                i++
            }
            // Closing adds the edge from the last point back to the first, so a boundary whose
            // data does not repeat its first point still draws shut.
            path.close()
            return path
        }

    }


    /**
     * Fill goes first so the stroke stays visible on top; both draws reuse tempPaint, so the path
     * effect is reset to null for the solid outline.
     */
    private fun drawBounds(canvas: Canvas, path: Path?) {
        if (path != null) {
            val paint = tempPaint
            paint.pathEffect = null
            paint.style = Paint.Style.FILL
            paint.color = MapObjectRes.color.BOUND_FILL
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
            paint.color = MapObjectRes.color.BOUND
            canvas.drawPath(path, paint)
        }
    }

}
