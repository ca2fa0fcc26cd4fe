/*
 * Keeps the recording state of one survey land: the land's boundary, flight records, obstacles,
 * no-spray zones, markers and reference lines. Each public edit changes the land's own lists, then
 * recomputes what depends on them. That can mean an area, a spot circle, a segment length, a
 * calculated boundary or the ring self-crossings. Each edit ends by posting a land-update event to
 * the main-thread executor. One item of each kind is "selected" in the mapping fields, and point
 * edits apply only to that item. Ring crossings go to the intersection listener on the calling
 * thread, while land updates reach their listeners later on the main thread.
 */
package com.ralranix.agri.mapping.manager

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineString
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.enums.BoundEnum
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.mapping.model.AIObstacleTaskStatus
import com.ralranix.agri.mapping.model.CrossPoint
import com.ralranix.agri.mapping.model.DirectLine
import com.ralranix.agri.mapping.model.HistoryPoint
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SplitLine
import com.ralranix.agri.mapping.model.SplitRegion
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.server.ServerRegistry
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.math.jts.JtsHelper

/**
 * 地块录制管理类
 */
class MappingManager(private val land: SurveyLand) {

    /**
     * Boundary that point edits go to. It is created lazily by newBound and reset to null when a
     * calculated boundary is cleared.
     */
    var mappingBound: SurveyLand.Bound? = null
        private set

    /**
     * 地块绘制的新Record或者新Obstacle，新NoSpray
     */
    var mappingRecord: SurveyLand.Record? = null
        private set
    var mappingObstacle: SurveyLand.Obstacle? = null
        private set

    var mappingNoSpray: SurveyLand.NoSpray? = null
        private set
    var mappingMarker: SurveyLand.Marker? = null
        private set

    var onIntersectionListener: OnIntersectionListener? = null
    private val onLandUpdateListeners = mutableListOf<OnLandUpdateListener>()
    /**
     * Update events are posted here rather than run inline, so listeners run later on the
     * executor's thread and see the land as it is at that time.
     */
    private val mainExecutor = ServerRegistry.getInstance().appExecutors.mainThread()
    val aiObstacleTaskState = AIObstacleTaskStatus()

    /**
     * Selects the first existing boundary for editing and fills boundCrossPoints. No intersection
     * listener can be attached yet, so nothing is notified here.
     */
    init {
        val bounds = bounds
        if (bounds.isNotEmpty()) {
            mappingBound = bounds[0]
        }
        checkRouteIntersection()
    }

    //-----------land--------------------------------------
    val surveyLand
        get() = land

    /**
     * Maps the stored integer type to its enum; any value not matching STANDER, SPOT or CUSTOM
     * becomes UNKNOWN, which makes onRecordPointChange do no shape work.
     */
    val landType: LandEnum
        get() {
            return when (land.type) {
                LandEnum.STANDER.type -> LandEnum.STANDER
                LandEnum.SPOT.type -> LandEnum.SPOT
                LandEnum.CUSTOM.type -> LandEnum.CUSTOM
                else -> LandEnum.UNKNOWN
            }
        }

    /**
     * ORs the flag into the existing value, so sources add up and are never cleared here; for
     * example, a stored 0b01 with a type of 0b10 becomes 0b11.
     */
    fun setLandSource(landSourceEnum: LandSourceEnum) {
        surveyLand.source = surveyLand.source or landSourceEnum.type
    }

    /**
     * Unrecognised status values fall back to INIT rather than to a separate unknown state.
     */
    val landStatus: LandStatusEnum
        get() {
            val status = surveyLand.status
            return when (status) {
                LandStatusEnum.INIT.type -> LandStatusEnum.INIT
                LandStatusEnum.EDIT.type -> LandStatusEnum.EDIT
                LandStatusEnum.SYNC.type -> LandStatusEnum.SYNC
                else -> LandStatusEnum.INIT
            }
        }

    //-----------land--------------------------------------

    //边界
    val bounds: MutableList<SurveyLand.Bound>
        get() = land.bounds
    val records: MutableList<SurveyLand.Record>
        get() = land.records
    val obstacles: MutableList<SurveyLand.Obstacle>
        get() = land.obstacles
    val noSprays: MutableList<SurveyLand.NoSpray>
        get() = land.nosprays
    val markers: MutableList<SurveyLand.Marker>
        get() = land.markers
    val refLines: MutableList<SurveyLand.RefLine>
        get() = land.referenceLines

    /**
     * Always reads the first boundary's split regions.
     */
    val splitRegions: MutableList<SplitRegion>
        get() = getSplitRegions(0)

    /**
     * Returns the first boundary's own list, so changes made through it are kept. With no
     * boundaries, or when the lookup throws, it returns a new empty list, and writes to that list
     * are not stored anywhere.
     */
    private fun getSplitRegions(boundPosition: Int): MutableList<SplitRegion> {
        return (bounds.takeUnless { it.isEmpty() } ?: return mutableListOf())
            .runCatching {
                this[boundPosition].extends.splitRegions
            }.onFailure { it.printStackTrace() }
            .getOrDefault(mutableListOf())
    }

    val splitLines: MutableList<SplitLine>
        get() = getSplitLines(0)

    /**
     * The line lands on the first boundary's list only when that boundary exists and its extends
     * can be read.
     */
    fun addSplitLine(splitLine: SplitLine) {
        splitLines.add(splitLine)
    }

    private fun getSplitLines(boundPosition: Int): MutableList<SplitLine> {
        return (bounds.takeUnless { it.isEmpty() } ?: return mutableListOf())
            .runCatching {
                this[boundPosition].extends.splitLines
            }.onFailure { it.printStackTrace() }
            .getOrDefault(mutableListOf())
    }

    val historyPoint: HistoryPoint
        get() = land.historyPoint

    val boundCrossPoints: MutableList<CrossPoint>
        get() = land.boundCrossPoints

    val landExtend: SurveyLand.Extends
        get() = land.extends

    /**
     * Each index is -1 when nothing is selected or when the selected item is no longer in its
     * list.
     */
    val mappingBoundIndex: Int
        get() = mappingBound?.run { bounds.indexOf(this) } ?: -1

    val mappingRecordIndex: Int
        get() = mappingRecord?.run { records.indexOf(this) } ?: -1

    val mappingObstacleIndex: Int
        get() = mappingObstacle?.run { obstacles.indexOf(this) } ?: -1

    val mappingNoSprayIndex: Int
        get() = mappingNoSpray?.run { noSprays.indexOf(this) } ?: -1

    //空地块
    private fun setBound(): SurveyLand.Bound {
        // Replaces every boundary with one CALCULATE boundary whose points are the corners of the
        // minimal rectangle returned for the records. It gets id 1 because the list was just
        // emptied before newBound runs.
        bounds.clear()
        val rectBound = MapUtils.getMinRectBound(records)
        val bound = newBound()
        bound.type = BoundEnum.CALCULATE.type
        bound.id = 1
        for (lng in rectBound) {
            val point = RecordPoint()
            point.latitude = lng.latitude
            point.longitude = lng.longitude
            bound.points.add(point)
        }
        return bound
    }

    /**
     * True only when a first boundary exists and was recorded by hand; false for an empty list or
     * a CALCULATE boundary.
     */
    private fun isRecordBound(): Boolean {
        return (bounds.takeUnless { it.isEmpty() } ?: return false).run {
            this[0].type == BoundEnum.RECORD.type
        }
    }

    /**
     * Looks at bounds[0], not mappingBound. It is true when the hand-recorded boundary has lost
     * all its points.
     */
    private fun isEmptyRecordBound(): Boolean {
        (bounds.takeUnless { it.isEmpty() } ?: return false).run {
            return this[0].type == BoundEnum.RECORD.type && this[0].points.isEmpty()
        }
    }

    /**
     * Drops a calculated boundary first, so the first recorded point starts a fresh RECORD
     * boundary instead of extending the rectangle. Crossings, area and derived lines are then
     * refreshed before listeners are told.
     */
    fun recordBoundPoint(recordPoint: RecordPoint) {

        clearCalculateBound()

        if (mappingBound == null) {
            mappingBound = newBound()
        }
        mappingBound!!.points.add(recordPoint)

        checkRouteIntersection()
        onBoundChange()

        dispatchLandUpdateEvent()

    }

    /**
     * Same flow as recordBoundPoint, but inserts at a position.
     */
    fun recordBoundPointAt(recordPoint: RecordPoint, position: Int) {

        clearCalculateBound()

        if (mappingBound == null) {
            mappingBound = newBound()
        }
        mappingBound?.apply {
            if (points.isEmpty()) {
                points.add(recordPoint)
            } else {
                // An out-of-range or negative position inserts before the current last point; with
                // three points and position 5, realIndex is 2, so the new point becomes
                // second-to-last.
                val realIndex = if (position < 0 || position >= points.size) {
                    points.size - 1
                } else {
                    position
                }
                points.add(realIndex, recordPoint)
            }

            checkRouteIntersection()
            onBoundChange()

            dispatchLandUpdateEvent()

        }


    }

    /**
     * Clears all boundaries, not just the first, when the first one is CALCULATE, and deselects
     * the boundary.
     */
    private fun clearCalculateBound() {
        bounds.takeUnless { it.isEmpty() }?.run {
            if (this[0].type == BoundEnum.CALCULATE.type) {
                clear()
                mappingBound = null
            }
        }
    }

    /**
     * Returns false when no boundary is selected or it has no points. Otherwise the result of the
     * list removal is returned after every refresh has run.
     */
    fun removeLastBoundPoint(): Boolean {

        mappingBound?.apply {
            if (points.isEmpty()) {
                return false
            }
            val result = points.remove(points.last())
            // When the last hand-recorded point is gone, the boundary falls back to the rectangle
            // around the records, and that boundary becomes the selected one.
            if (isEmptyRecordBound()) {
                mappingBound = setBound()
            }

            checkRouteIntersection()
            onBoundChange()

            dispatchLandUpdateEvent()
            return result
        }

        return false
    }

    /**
     * An index outside the list gives null from getOrNull, so the method returns false without
     * changing anything or notifying listeners.
     */
    fun removeBoundPointAt(position: Int): Boolean {

        mappingBound?.apply {
            if (points.isEmpty()) {
                return false
            }
            val recordPoint = points.getOrNull(position)
            recordPoint?.let {
                val result = points.remove(recordPoint)
                if (isEmptyRecordBound()) {
                    mappingBound = setBound()
                }

                checkRouteIntersection()
                onBoundChange()

                dispatchLandUpdateEvent()
                return result
            }
        }

        return false
    }

    /**
     * Runs after any boundary edit. It drops the direct line and stores the new area on both the
     * boundary's extends and the land. It also discards every reference line, split line and split
     * region.
     */
    private fun onBoundChange() {
        landExtend.directLine = null

        val areaSize = computeBoundAreaSize()
        mappingBound?.apply {
            extends?.apply {
                this.areaSize = areaSize
            }
        }
        surveyLand.boundsAreaSize = areaSize

        clearRefLine()
        clearSplitLine()
    }

    fun clearRefLine() {
        refLines.clear()
    }

    /**
     * Clears the first boundary's lists; with no boundaries it clears throwaway empty lists and
     * has no effect.
     */
    fun clearSplitLine() {
        splitLines.clear()
        splitRegions.clear()
    }

    /**
     * Spherical area of the selected boundary's polygon. It is 0.0 when no boundary is selected.
     */
    private fun computeBoundAreaSize(): Double {
        mappingBound?.apply {
            val latLngs = mutableListOf<LatLng>().apply {
                points.forEach {
                    this.add(LatLng(it.latitude, it.longitude))
                }
            }
            return SphericalUtil.computeArea(latLngs)
        }
        return 0.0
    }


    /**
     * New boundaries default to RECORD and are appended to the land's list at once. Their id is
     * one more than the last element's id, or 1 for an empty list.
     */
    private fun newBound(): SurveyLand.Bound {
        val bound = SurveyLand.Bound()
        bound.type = BoundEnum.RECORD.type
        bounds.run {
            if (isNotEmpty()) {
                bound.id = last().id + 1
            } else {
                bound.id = 1
            }
            add(bound)
        }
        return bound
    }


    /**
     * Only the selected record is changed; with no selection the value is dropped but an update is
     * still dispatched.
     */
    fun setSpotRadiusCorrectionFactor(factor: Double) {

        mappingRecord?.run {
            extends?.run {
                radiusOffset = factor
            }
        }

        dispatchLandUpdateEvent()
    }

    //-----------record--------------------------------------
    fun recordPoint(recordPoint: RecordPoint) {

        // The first point of a new record creates it, appends it to records and selects it.
        // onNewRecord selects the last index, which is the record just added.
        if (mappingRecord == null) {
            mappingRecord = newRecord()
            onNewRecord()
        }
        mappingRecord?.run {
            points?.run {
                add(recordPoint)
            }
        }

        onRecordPointChange()

        dispatchLandUpdateEvent()
    }

    fun recordPointAt(recordPoint: RecordPoint, position: Int) {

        if (mappingRecord == null) {
            mappingRecord = newRecord()
            onNewRecord()
        }
        mappingRecord!!.run {
            if (points.isEmpty()) {
                points.add(recordPoint)
            } else {
                val realIndex = if (position < 0 || position >= points.size) {
                    points.size - 1
                } else {
                    position
                }
                points.add(realIndex, recordPoint)
            }
        }

        onRecordPointChange()

        dispatchLandUpdateEvent()
    }

    /**
     * Runs after any record change. When no hand-recorded boundary has points, the boundary is
     * rebuilt as the rectangle around all records. The selected record's spot circle or segment
     * length is then updated according to the land type.
     */
    private fun onRecordPointChange() {
        // Also true when there are no boundaries at all, since isRecordBound then returns false.
        if (!isRecordBound() || isEmptyRecordBound()) {
            mappingBound = setBound()

            checkRouteIntersection()
            onBoundChange()
        }
        when (landType) {
            LandEnum.STANDER -> {}
            LandEnum.SPOT -> {
                //spot
                onRecordSpot()
            }
            LandEnum.CUSTOM -> {
                //segment
                onRecordSegment()
            }
            else -> {}
        }
    }


    /**
     * Fits a circle to the selected record's points for SPOT lands. It stores the center, the
     * radius, and as the center's altitude the highest point altitude.
     */
    private fun onRecordSpot() {

        mappingRecord?.apply {

            val allPoint = points

            // An empty record resets center and radius to zero and returns before altitude is
            // touched.
            val recordPoint = points.takeIf { points.isEmpty() }?.run {
                extends.run {
                    center.lng = 0.0
                    center.lat = 0.0
                    radius = 0.0
                }
                return
            }
            // Starts from the first point's altitude and keeps the largest; for altitudes 10, 14
            // and 12 the center altitude becomes 14.
            var maxAlt = allPoint.takeIf { it.size > 0 }?.run {
                try {
                    this[0].altitude
                } catch (e: Exception) {
                    e.printStackTrace()
                    0.0
                }
            } ?: 0.0
            allPoint.forEach {
                if (maxAlt < it.altitude) {
                    maxAlt = it.altitude
                }
            }

            extends.center.apply { this.alt = maxAlt }

            // A single point gives a fixed radius of 1.0 around that point.
            if (allPoint.size == 1) {
                val tmpLatLng = LatLng(allPoint[0].latitude, allPoint[0].longitude)
                extends.center.apply {
                    lng = tmpLatLng.longitude
                    lat = tmpLatLng.latitude
                }
                mappingRecord?.run {
                    extends?.run {
                        radius = 1.0
                    }
                }
            } else if (allPoint.size == 2) {
                // The center is the plain average of latitude and longitude, and the radius is the
                // distance from that midpoint to the first point. For (30.0, 120.0) and (30.0,
                // 120.002) the center is (30.0, 120.001).
                val aLngLat1 = LatLng(allPoint[0].latitude, allPoint[0].longitude)
                val aLngLat2 = LatLng(allPoint[1].latitude, allPoint[1].longitude)
                val tmpLatLng = LatLng(
                    (aLngLat1.latitude + aLngLat2.latitude) / 2,
                    (aLngLat1.longitude + aLngLat2.longitude) / 2
                )
                extends.center.apply {
                    lng = tmpLatLng.longitude
                    lat = tmpLatLng.latitude
                }

                val dist = SphericalUtil.computeDistanceBetween(tmpLatLng, aLngLat1)
                mappingRecord?.run {
                    extends?.run {
                        radius = dist
                    }
                }
            } else if (allPoint.size >= 3) {
                // Three or more points use the minimal bounding circle from MapUtils.
                val boundCircle = MapUtils.getMinBoundCircle(allPoint)
                val lon = boundCircle.centerLng
                val lat = boundCircle.centerLat
                extends.center.apply {
                    this.lng = lon
                    this.lat = lat
                }
                mappingRecord?.run {
                    extends?.run {
                        radius = boundCircle.radius
                    }
                }
            } else {
                extends.center.apply {
                    lng = 0.0
                    lat = 0.0
                }
                mappingRecord?.run {
                    extends?.run {
                        radius = 0.0
                    }
                }
            }
        }
    }

    /**
     * For CUSTOM lands, stores the polyline length along the selected record's points in their
     * recorded order.
     */
    private fun onRecordSegment() {

        mappingRecord?.apply {
            val points = points
            val listPoint = points.map { LatLng(it.latitude, it.longitude) }
            val lineLen = SphericalUtil.computeLength(listPoint)
            extends.length = lineLen
        }
    }

    /**
     * Returns false with no records, no selection, or an empty selected record. Otherwise it
     * removes the last point and reruns the boundary and shape updates.
     */
    fun removeLastRecordPoint(): Boolean {
        if (records.isEmpty()) {
            return false
        }

        mappingRecord?.apply {
            if (points.isEmpty()) {
                return false
            }
            val result = points.remove(points.last())

            onRecordPointChange()

            dispatchLandUpdateEvent()
            return result
        }
        return false
    }

    fun removeRecordPointAt(position: Int): Boolean {
        if (records.isEmpty()) {
            return false
        }

        mappingRecord?.apply {
            if (points.isEmpty()) {
                return false
            }
            if (position >= 0 && position < points.size) {
                val remove = points.remove(points[position])
                onRecordPointChange()

                dispatchLandUpdateEvent()
                return remove
            }
        }
        return false
    }

    private fun newRecord(): SurveyLand.Record {
        val record = SurveyLand.Record()
        records.run {
            if (isNotEmpty()) {
                // The id is the last element's id plus one, not the largest id. With ids 1, 5 and
                // 2 the next is 3; after removing id 3 from 1, 2 and 3, the next is 3 again.
                record.id = last().id + 1
            } else {
                record.id = 1
            }

            add(record)
        }
        return record
    }

    private fun onNewRecord() {
        setSelectedRecord(records.lastIndex)
    }

    fun createRecord(): SurveyLand.Record {
        mappingRecord = newRecord()
        onNewRecord()

        dispatchLandUpdateEvent()
        return mappingRecord!!
    }

    private fun deleteRecord(record: SurveyLand.Record) {
        records.run {
            if (contains(record)) {
                remove(record)
            }
        }
    }

    /**
     * A record already in the list keeps its id and is not added twice.
     */
    private fun addRecord(record: SurveyLand.Record) {
        records.run {
            if (!contains(record)) {
                if (isNotEmpty()) {
                    record.id = last().id + 1
                } else {
                    record.id = 1
                }

                add(record)
            }
        }
    }

    /**
     * Clears the selection, so later point edits create a new record. It then rebuilds the
     * calculated boundary if needed; with nothing selected, the spot and segment updates do
     * nothing.
     */
    fun appendRecord(record: SurveyLand.Record) {
        addRecord(record)

        setSelectedRecord(-1)

        onRecordPointChange()

        dispatchLandUpdateEvent()
    }

    /**
     * Removing a record can shrink the calculated rectangle, because onRecordPointChange rebuilds
     * it from the remaining records.
     */
    fun removeRecord(record: SurveyLand.Record) {
        deleteRecord(record)

        setSelectedRecord(-1)

        onRecordPointChange()

        dispatchLandUpdateEvent()
    }

    /**
     * Any index outside the list, including -1, clears the selection to null.
     */
    fun setSelectedRecord(position: Int) {
        mappingRecord = records.takeIf {
            position >= 0 && position < it.size
        }?.run { this[position] }
    }

    //-----------record--------------------------------------

    //---------obstacle------------------------------
    fun recordObstaclePoint(recordPoint: RecordPoint) {

        // Like records, the first obstacle point creates and selects a new obstacle. Every
        // obstacle edit refreshes crossings and then the selected obstacle's area.
        if (mappingObstacle == null) {
            mappingObstacle = newObstacle()
            onNewObstacle()
        }
        mappingObstacle!!.run {
            points.add(recordPoint)

            checkRouteIntersection()
            onObstacleChange()

            dispatchLandUpdateEvent()
        }
    }

    fun recordObstaclePointAt(recordPoint: RecordPoint, position: Int) {

        if (mappingObstacle == null) {
            mappingObstacle = newObstacle()
            onNewObstacle()
        }
        mappingObstacle!!.run {
            if (points.isEmpty()) {
                points.add(recordPoint)
            } else {
                val realIndex = if (position < 0 || position >= points.size) {
                    points.size - 1
                } else {
                    position
                }
                points.add(realIndex, recordPoint)
            }

            checkRouteIntersection()
            onObstacleChange()

            dispatchLandUpdateEvent()
        }
    }

    fun removeLastObstaclePoint(): Boolean {
        if (obstacles.isEmpty()) {
            return false
        }

        mappingObstacle?.apply {
            if (points.isEmpty()) {
                return false
            }
            val result = points.remove(points.last())
            checkRouteIntersection()
            onObstacleChange()

            dispatchLandUpdateEvent()
            return result
        }

        return false
    }

    fun removeObstaclePointAt(position: Int): Boolean {
        if (obstacles.isEmpty()) {
            return false
        }

        mappingObstacle?.apply {
            if (points.isEmpty()) {
                return false
            }
            if (position in (0 until points.size)) {
                val result = points.remove(points[position])
                checkRouteIntersection()
                onObstacleChange()

                dispatchLandUpdateEvent()
                return result
            }
        }

        return false
    }

    private fun newObstacle(): SurveyLand.Obstacle {
        val obstacle = SurveyLand.Obstacle()
        obstacles.run {
            if (isNotEmpty()) {
                obstacle.id = last().id + 1
            } else {
                obstacle.id = 1
            }

            add(obstacle)
        }

        return obstacle
    }

    private fun deleteObstacle(obstacle: SurveyLand.Obstacle) {
        obstacles.run {
            if (contains(obstacle)) {
                remove(obstacle)
            }
        }

    }

    /**
     * Deselects before refreshing, so onObstacleChange only clears reference and split lines. The
     * crossing check still runs over the remaining obstacles.
     */
    fun removeObstacle(obstacle: SurveyLand.Obstacle) {
        deleteObstacle(obstacle)

        setSelectedObstacle(-1)

        checkRouteIntersection()
        onObstacleChange()

        dispatchLandUpdateEvent()
    }

    /**
     * The new obstacle has no points, so the area stored for it is whatever computeArea returns
     * for an empty list.
     */
    fun createObstacle(): SurveyLand.Obstacle {
        val obstacle = newObstacle()
        onNewObstacle()

        onObstacleChange()

        dispatchLandUpdateEvent()
        return obstacle
    }

    private fun onNewObstacle() {
        setSelectedObstacle(obstacles.lastIndex)
    }

    /**
     * Area is stored only for the selected obstacle. Reference and split lines are cleared either
     * way.
     */
    private fun onObstacleChange() {
        mappingObstacle?.apply {
            val latLngs = points.map { LatLng(it.latitude, it.longitude) }
            val areaSize = SphericalUtil.computeArea(latLngs)
            mappingObstacle?.apply {
                extends?.run {
                    this.areaSize = areaSize
                }
            }
        }

        clearRefLine()
        clearSplitLine()
    }

    fun setSelectedObstacle(position: Int) {
        mappingObstacle = obstacles.takeIf {
            position >= 0 && position < it.size
        }?.run { this[position] }
    }

    //---------obstacle------------------------------

    //---------no spray------------------------------
    fun recordNoSprayPoint(recordPoint: RecordPoint) {

        // Mirrors the obstacle flow: create and select on the first point, then refresh crossings,
        // the selected zone's area and the derived lines.
        if (mappingNoSpray == null) {
            mappingNoSpray = newNoSpray()
            onNewNoSpray()
        }
        mappingNoSpray?.run {
            points?.run {
                add(recordPoint)
            }
        }

        checkRouteIntersection()
        onNoSprayChange()

        dispatchLandUpdateEvent()
    }

    fun recordNoSprayPointAt(recordPoint: RecordPoint, position: Int) {

        if (mappingNoSpray == null) {
            mappingNoSpray = newNoSpray()
            onNewNoSpray()
        }
        mappingNoSpray!!.run {
            if (points.isEmpty()) {
                points.add(recordPoint)
            } else {
                val realIndex = if (position < 0 || position >= points.size) {
                    points.size - 1
                } else {
                    position
                }
                points.add(realIndex, recordPoint)
            }

            checkRouteIntersection()
            onNoSprayChange()

            dispatchLandUpdateEvent()
        }
    }

    /**
     * Returns false when there are no zones, nothing is selected or the selected zone is empty.
     */
    fun removeLastNoSprayPoint(): Boolean {
        if (noSprays.isEmpty()) {
            return false
        }

        mappingNoSpray?.apply {
            val list = (points)
            if (list.isEmpty()) {
                return false
            }
            val result = list.remove(list.last())
            checkRouteIntersection()
            onNoSprayChange()

            dispatchLandUpdateEvent()
            return result
        }

        return false

    }

    fun removeNoSprayPointAt(position: Int): Boolean {
        if (noSprays.isEmpty()) {
            return false
        }

        mappingNoSpray?.apply {
            val list = (points)
            if (list.isEmpty()) {
                return false
            }
            if (position >= 0 && position < list.size) {
                val result = list.remove(list[position])
                checkRouteIntersection()
                onNoSprayChange()
                dispatchLandUpdateEvent()
                return result
            }
        }

        return false

    }

    private fun newNoSpray(): SurveyLand.NoSpray {
        val noSpray = SurveyLand.NoSpray()
        noSprays.run {
            if (isNotEmpty()) {
                noSpray.id = last().id + 1
            } else {
                noSpray.id = 1
            }

            add(noSpray)
        }
        return noSpray
    }

    /**
     * Selects the new empty zone, so the next recordNoSprayPoint adds to it instead of creating
     * another.
     */
    fun createNoSpray(): SurveyLand.NoSpray {
        val noSpray = newNoSpray()
        onNewNoSpray()

        onNoSprayChange()

        dispatchLandUpdateEvent()
        return noSpray
    }

    private fun onNewNoSpray() {
        setSelectedNoSpray(noSprays.lastIndex)
    }

    fun setSelectedNoSpray(position: Int) {
        mappingNoSpray = noSprays.takeIf {
            position >= 0 && position < it.size
        }?.run { this[position] }
    }

    private fun deleteNoSpray(noSpray: SurveyLand.NoSpray) {
        noSprays.run {
            if (contains(noSpray)) {
                remove(noSpray)
            }
        }
    }

    fun removeNoSpray(noSpray: SurveyLand.NoSpray) {
        deleteNoSpray(noSpray)

        setSelectedNoSpray(-1)

        checkRouteIntersection()
        onNoSprayChange()

        dispatchLandUpdateEvent()
    }

    /**
     * Same as onObstacleChange, but for the selected no-spray zone.
     */
    private fun onNoSprayChange() {
        mappingNoSpray?.apply {
            val latLngs = points.map { LatLng(it.latitude, it.longitude) }
            val areaSize = SphericalUtil.computeArea(latLngs)
            mappingNoSpray?.apply {
                extends?.run {
                    this.areaSize = areaSize
                }
            }
        }

        clearRefLine()
        clearSplitLine()
    }

    //---------no spray------------------------------

    //-----------marker---------------------------------
    fun recordMarker(recordPoint: RecordPoint) {
        // Each call makes a separate marker holding exactly one point; markers are not selected
        // and do not affect crossings or areas.
        newMarker().apply {
            points.add(recordPoint)
        }

        dispatchLandUpdateEvent()
    }

    /**
     * Out-of-range positions return false and dispatch nothing.
     */
    fun removeMarkerAt(position: Int): Boolean {
        if (markers.isEmpty()) {
            return false
        }

        if (position in (0 until markers.size)) {
            val result = markers.remove(markers[position])

            dispatchLandUpdateEvent()

            return result
        }

        return false
    }

    private fun newMarker(): SurveyLand.Marker {
        val marker = SurveyLand.Marker()
        markers.run {
            if (isNotEmpty()) {
                marker.id = last().id + 1
            } else {
                marker.id = 1
            }

            add(marker)
        }
        return marker
    }

    /**
     * The position must be a valid index; otherwise the list access throws before any event is
     * sent.
     */
    fun renameMarkerAt(position: Int, name: String) {
        markers[position].name = name
        dispatchLandUpdateEvent()
    }
    //-----------marker---------------------------------

    //-----------refLine---------------------------------
    fun setReferenceLine(refLines: List<SurveyLand.RefLine>) {
        // Replaces the contents of the land's existing list instead of assigning a new list, so
        // other holders of that list see the change.
        val myRefLines = this.refLines
        myRefLines.clear()
        myRefLines.addAll(refLines)

        dispatchLandUpdateEvent()
    }
    //-----------refLine---------------------------------

    //-----------land extend---------------------------------

    fun setSprayWidth(sprayWidth: Double) {
        landExtend.sprayWidth = sprayWidth

        dispatchLandUpdateEvent()
    }

    fun setBoundSafeDistance(boundSafeDistance: Double) {
        landExtend.boundSafeDistance = boundSafeDistance

        dispatchLandUpdateEvent()
    }

    fun setObstacleSafeDistance(obstacleSafeDistance: Double) {
        landExtend.obstacleBoundSafeDistance = obstacleSafeDistance

        dispatchLandUpdateEvent()
    }

    fun setNoSpraySafeDistance(noSpraySafeDistance: Double) {
        landExtend.noSprayBoundSafeDistance = noSpraySafeDistance

        dispatchLandUpdateEvent()
    }

    fun setSprayWidthSelfAdjust(sprayWidthSelfAdjust: Boolean) {
        landExtend.isSprayWidthSelfAdjust = sprayWidthSelfAdjust

        dispatchLandUpdateEvent()
    }

    /**
     * Stores the result of copy() rather than the caller's instance. onBoundChange sets it back to
     * null on the next boundary edit.
     */
    fun setDirectLine(directLine: DirectLine) {
        landExtend.directLine = directLine.copy()

        dispatchLandUpdateEvent()
    }

    //-----------land extend---------------------------------

    fun rename(name: String) {
        surveyLand.name = name

        dispatchLandUpdateEvent()
    }

    /**
     * Every mutator ends here, and each call posts one task. Listeners therefore get one onUpdate
     * per edit, in posting order, with the same land object.
     */
    private fun dispatchLandUpdateEvent() {
        mainExecutor.execute {
            onLandUpdateListeners.forEach {
                it.onUpdate(land)
            }
        }
    }

    /**
     * Only notifies listeners; any storage is left to them.
     */
    fun save() {
        dispatchLandUpdateEvent()
    }

    //检查地块边界是否合法，是否有交叉



    private fun checkRouteIntersection() {

        //check bound
        boundCrossPoints.clear()

        // Clears and rebuilds boundCrossPoints from scratch. Only the first boundary is checked,
        // with the land's fieldGuid as id and type 1. Obstacles use type 2 and no-spray zones type
        // 3, each with its numeric id as a string.
        bounds.takeUnless { it.isNullOrEmpty() }?.run {

            val id = surveyLand.fieldGuid
            val list = ArrayList<LatLng>()
            this[0].points.forEach {
                list.add(LatLng(it.latitude, it.longitude))
            }
            val tmpPointList = checkIntersection(list, id, 1)
            boundCrossPoints.addAll(ArrayList(tmpPointList))
        }

        obstacles.forEach { obst ->
            val id = obst.id.toString()
            val list = ArrayList<LatLng>()
            obst.points.forEach {
                list.add(LatLng(it.latitude, it.longitude))
            }
            val tmpPointList = checkIntersection(list, id, 2)
            boundCrossPoints.addAll(tmpPointList)
        }

        noSprays.forEach { noSpray ->
            val id = noSpray.id.toString()
            val list = ArrayList<LatLng>()
            noSpray.points.forEach {
                list.add(LatLng(it.latitude, it.longitude))
            }
            val tmpPointList = checkIntersection(list, id, 3)
            boundCrossPoints.addAll(tmpPointList)
        }

        // Called on the calling thread with the shared live list, which the next check clears and
        // refills.
        onIntersectionListener?.onIntersection(boundCrossPoints)
    }


    /**
     * Returns the points where a closed ring crosses itself, tagged with landId and type; it
     * returns an empty list for fewer than three points or on any exception.
     */
    private fun checkIntersection(bounds: MutableList<LatLng>, landId: String, type: Int): List<CrossPoint> {

        val listPoint = mutableListOf<CrossPoint>()


        try {
            // Two points cannot form a crossing ring, so such input is skipped early.
            if (bounds.size <= 2) {
                return listPoint
            }

            val global = JtsHelper.getGeometryFactory()
            // Points are projected to plane coordinates around the first point, so JTS works on
            // planar x and y; crossings are converted back with the same projection.
            val proj = SimpleProjection(bounds[0])
            val coords = arrayOfNulls<Coordinate>(bounds.size + 1)
            for (i in bounds.indices) {
                val point = proj.GeoPoint2Point(bounds[i])
                coords[i] = Coordinate(point.x, point.y)
            }
            // Repeats the first coordinate at the end to close the ring, as JTS polygons require.
            // Four points give five coordinates and four edges.
            coords[bounds.size] = coords[0]
            val shell = global.createPolygon(coords)
            // A simple polygon has no self-crossing ring, so the pairwise edge test below is
            // skipped.
            if (shell.isSimple) {
                return listPoint
            }
            // Edge i joins coords[i] and coords[i + 1]; the last edge runs back to the first
            // point.
            val segList = arrayListOf<LineString>()
            for (i in 0 until coords.size - 1) {
                val coord1 = coords[i]
                val coord2 = coords[i + 1]
                if (coord1 != null && coord2 != null) {
                    val line = global.createLineString(arrayOf(coord1, coord2))
                    segList.add(line)
                }
            }
            for (i in segList.indices) { // 第 n 条线段
                val line1 = segList[i]
                for (j in segList.indices) { // 第 m 条线段
                    // Each pair is tested once, with j after i, and adjacent edges are skipped
                    // because they always touch at their shared vertex. With four edges, only (0,
                    // 2) and (1, 3) are candidates.
                    if (j < i + 2) {
                        continue
                    }

                    // The first and last edges meet at the closing vertex, so that pair is skipped
                    // as well, which removes (0, 3) in the four-edge case.
                    if (i == 0 && j == segList.size - 1) {
                        continue
                    }

                    val line2 = segList[j]

                    // 判断两条线是否相交，有相交返回true
                    if (line1.intersects(line2)) {
                        // 判断相交部分是不是空
                        val geo = line1.intersection(line2)
                        if (false == geo.isEmpty) {
                            // Only one coordinate of the intersection is kept, so collinear
                            // overlapping edges still yield a single cross point.
                            val coord = geo.coordinate
                            val lngLat = proj.Point2GeoPoint(Point(coord.x, coord.y))
                            val crossPoint = CrossPoint().apply {

                                id = landId
                                this.type = type

                                longitude = lngLat.longitude
                                latitude = lngLat.latitude

                            }

                            listPoint.add(crossPoint)

                        }
                    }
                }
            }

        } catch (e: Exception) {
            // A failure partway through keeps the crossings found so far, because listPoint is
            // returned after the catch.
            e.printStackTrace()
        }
        return listPoint
    }

    /**
     * Adding the same listener twice has no effect, so it is called once per update.
     */
    fun addLandUpdateListener(onLandUpdateListener: OnLandUpdateListener) {
        if (!onLandUpdateListeners.contains(onLandUpdateListener)) {
            onLandUpdateListeners.add(onLandUpdateListener)
        }
    }

    fun removeLandUpdateListener(onLandUpdateListener: OnLandUpdateListener) {
        if (onLandUpdateListeners.contains(onLandUpdateListener)) {
            onLandUpdateListeners.remove(onLandUpdateListener)
        }
    }

    /**
     * Receives the rebuilt list of ring crossings after each boundary, obstacle or no-spray
     * change.
     */
    interface OnIntersectionListener {

        fun onIntersection(crossPoints: List<CrossPoint>)

    }

    /**
     * Called on the main-thread executor with the managed land after each edit.
     */
    interface OnLandUpdateListener {

        fun onUpdate(land: SurveyLand)

    }

}
