/*
 * Converts land records between their stored database forms (LandData, LandV5Data,
 * SimpleLandV5Data), a JSON geometry document parsed into LandBean through the shared GsonFactory
 * instance, and the in-memory models SurveyLand, Land, SimpleLand and SearchLand. Reading goes
 * entity, then JSON parse, then a copy of each geometry layer (bounds with their split lines and
 * split regions, records, obstacles, no-spray zones, markers, reference lines) into a new
 * SurveyLand. Writing goes the other way: a fresh LandBean is built from the SurveyLand and
 * serialized back into the entity's JSON column. checkLandLegal validates a SurveyLand separately,
 * and the Land and SearchLand builders parse the JSON only to count records and sum lengths.
 * Nothing is kept between calls.
 */
package com.ralranix.agri.mapping.utils

import com.google.gson.Gson
import com.ralranix.agri.common.exception.XAException
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.mapping.database.entity.LandData
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.database.entity.SimpleLandV5Data
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.mapping.exception.BarrierBoundaryNotCloseException
import com.ralranix.agri.mapping.mapping.exception.BoundaryIntersectionException
import com.ralranix.agri.mapping.mapping.exception.BoundaryNotCloseException
import com.ralranix.agri.mapping.mapping.exception.IllegalLandArgumentsException
import com.ralranix.agri.mapping.mapping.exception.UnsprayBoundaryNotCloseException
import com.ralranix.agri.mapping.model.Base
import com.ralranix.agri.mapping.model.DirectLine
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.RefPoint
import com.ralranix.agri.mapping.model.SearchLand
import com.ralranix.agri.mapping.model.SimpleLand
import com.ralranix.agri.mapping.model.SplitLine
import com.ralranix.agri.mapping.model.SplitRegion
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.LatLng
import org.json.JSONArray
import org.json.JSONException

/**
 * Holds no instance state; every conversion lives in the companion object and works only on its
 * arguments and the objects it creates.
 */
class LandFactory {
    /**
     * Members are called through the class name, so callers never need a LandFactory instance.
     */
    companion object {

        /**
         * Runs checks in a fixed order and throws on the first failure, so a land with several
         * faults reports only the first one; returning normally means all checks passed. Spacing
         * parameters come first, then the existence and size of the first boundary, then boundary
         * crossings, then each obstacle and each no-spray zone.
         */
        fun checkLandLegal(surveyLand: SurveyLand) {
            val sprayWidth = surveyLand.extends.sprayWidth
            val boundSafeDistance = surveyLand.extends.boundSafeDistance
            val obstacleBoundSafeDistance = surveyLand.extends.obstacleBoundSafeDistance
            val noSprayBoundSafeDistance = surveyLand.extends.noSprayBoundSafeDistance
            // Limits are inclusive: values equal to the limit pass. Spray width and the boundary
            // and no-spray distances need at least 0.5, the obstacle distance at least 1.5, so an
            // obstacleBoundSafeDistance of 1.4 throws even though 1.4 would pass for the other
            // three. The readers below replace only non-positive values, so a stored 0.3 survives
            // loading and is rejected here.
            if (sprayWidth < 0.5 || boundSafeDistance < 0.5 || obstacleBoundSafeDistance < 1.5 || noSprayBoundSafeDistance < 0.5) {
                throw IllegalLandArgumentsException("illegal land arguments")
            }

            val bounds = surveyLand.bounds

            // Must run before bounds[0] is read; without it an empty list would fail with an index
            // error instead of this message.
            if (bounds.isEmpty()) {
                throw RuntimeException("boundary not found")
            }
            // Only the first boundary is checked; further entries in bounds are not inspected by
            // this method.
            val bound = bounds[0]

            // An empty point list gets the same "not found" error as a missing boundary, rather
            // than the not-closed exception below.
            if (bound.points.isEmpty()) {
                throw RuntimeException("boundary not found")
            }
            // Three points is the least that encloses an area, so one or two points throw here; a
            // list of exactly three passes.
            if (bound.points.size < 3) {
                throw BoundaryNotCloseException("route boundary not close")
            }

            // Crossing points are not computed in this method; it only trusts boundCrossPoints as
            // already filled in, and any single entry counts as an intersection.
            if (surveyLand.boundCrossPoints.size > 0) {
                throw BoundaryIntersectionException("boundary intersection")
            }

            // Each obstacle must have at least three points; an empty obstacle list passes without
            // any check.
            for (obstacle in surveyLand.obstacles) {
                if (obstacle.points.size < 3) {
                    throw BarrierBoundaryNotCloseException("barrier boundary not close")
                }
            }

            // Same three-point rule for no-spray zones, with its own exception type so callers can
            // tell which outline is open.
            for (noSpray in surveyLand.nosprays) {
                if (noSpray.points.size < 3) {
                    throw UnsprayBoundaryNotCloseException("unSpray boundary not close")
                }
            }
        }


        /**
         * Builds a SurveyLand from the older LandData row, whose tags sit in their own JSON text
         * column and whose geometry is an optional JSON string. Null guid, name and userUid become
         * empty strings. When gisData is null the result carries only the header fields and empty
         * geometry lists, and the spacing values in extends are never set by this method.
         */
        fun createSurveyLand(landData: LandData): SurveyLand {
            val gson: Gson = GsonFactory.gson
            val surveyLand = SurveyLand(landData.guid ?: "")
            surveyLand.version = landData.version
            surveyLand.id = landData.id
            surveyLand.containerFieldId = landData.landId
            surveyLand.name = landData.name ?: ""
            surveyLand.createAt = landData.createAt
            surveyLand.modifyAt = landData.modifyAt
            surveyLand.userUid = landData.userUid ?: ""
            surveyLand.type = landData.type
            surveyLand.status = landData.status
            surveyLand.source = landData.source
            surveyLand.boundsAreaSize = landData.boundsAreaSize

            try {
                // Null tags are read as an empty JSON array. toList fills its own list and returns
                // it only after parsing everything, so on malformed text the exception fires
                // before addAll and the land keeps no tags from this column.
                surveyLand.tags.addAll(toList(landData.tags ?: "[]"))
            } catch (e: Exception) {
                // Tag errors are printed and swallowed so that a bad tag column does not stop the
                // geometry from loading.
                e.printStackTrace()
            }

            val gisData = landData.gisData
            if (gisData != null) {
                // Unlike the tag parse, a failure here is not caught, so malformed geometry JSON
                // reaches the caller.
                val gis: LandBean = gson.fromJson(gisData, LandBean::class.java)

                surveyLand.extends.apply {
                    // Zero or negative spray width falls back to 3.0 and each zero or negative
                    // distance below falls back to 1.5; any positive value is kept as stored.
                    // Example: spray_width 0.0 becomes 3.0, while 0.2 stays 0.2 and later fails
                    // checkLandLegal.
                    var sprayWidth = gis.extends.spray_width
                    if (sprayWidth <= 0.0) {
                        sprayWidth = 3.0
                    }
                    this.sprayWidth = sprayWidth

                    var boundSafeDistance = gis.extends.bound_safe_distance
                    if (boundSafeDistance <= 0.0) {
                        boundSafeDistance = 1.5
                    }
                    this.boundSafeDistance = boundSafeDistance

                    var obstacleBoundSafeDistance = gis.extends.obstacle_bound_safe_distance
                    if (obstacleBoundSafeDistance <= 0.0) {
                        obstacleBoundSafeDistance = 1.5
                    }
                    this.obstacleBoundSafeDistance = obstacleBoundSafeDistance

                    var noSprayBoundSafeDistance = gis.extends.noSpray_bound_safe_distance
                    if (noSprayBoundSafeDistance <= 0.0) {
                        noSprayBoundSafeDistance = 1.5
                    }
                    this.noSprayBoundSafeDistance = noSprayBoundSafeDistance

                    // The self-adjust flag is read through the bean's accessor method instead of a
                    // field.
                    this.isSprayWidthSelfAdjust = gis.extends.is_spray_width_self_adjust()

                    // The land-level direct line is stored as a plain point list; only entries 0
                    // and 1 are read as start and end, extra entries are ignored, and with fewer
                    // than two the existing directLine is left as it is.
                    val directLine = gis.extends.directLine
                    if (directLine.size >= 2) {
                        val start = directLine[0]
                        val end = directLine[1]
                        this.directLine = DirectLine(
                            LatLng(start.lat, start.lng), LatLng(end.lat, end.lng)
                        )
                    }
                }
                // Bounds are appended in source order, so bounds[0] in the JSON stays bounds[0] in
                // the model, which checkLandLegal, the center calculation and the search builders
                // rely on.
                val bounds = gis.bounds
                val boundVector = surveyLand.bounds

                for (bound in bounds) {
                    // A new Bound is created for every JSON bound; only its id, name, type, area
                    // size, points, split lines and split regions are filled.
                    val mBound = SurveyLand.Bound()

                    mBound.id = bound.id
                    mBound.name = bound.name
                    mBound.type = bound.type
                    mBound.extends.areaSize = bound.extends.area_size

                    val points = bound.points
                    val mPoints = mBound.points

                    // Every point field is copied, including the altitude flag, type and offset,
                    // source and creation info. The same block repeats for records, obstacles,
                    // no-sprays and markers here, in the V5 reader and in both writers, so a field
                    // added to RecordPoint has to be added in all of them.
                    for (point in points) {
                        val mPoint = RecordPoint()
                        mPoint.altitude = point.alt
                        mPoint.latitude = point.lat
                        mPoint.longitude = point.lng
                        mPoint.alt_valid = point.alt_valid
                        mPoint.alt_type = point.alt_type
                        mPoint.alt_offset = point.alt_offset
                        mPoint.source = point.source
                        mPoint.createAt = point.create_at
                        mPoint.createBy = point.create_by


                        // The base point is optional; when it is null, mPoint.base is left
                        // untouched.
                        point.basepoint?.also { basepoint ->
                            mPoint.base = Base().also {
                                it.altitude = basepoint.alt
                                it.latitude = basepoint.lat
                                it.longitude = basepoint.lng
                                it.accuracy = basepoint.accuracy
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }

                        mPoints.add(mPoint)
                    }

                    // Split lines keep only latitude and longitude, so altitude and point metadata
                    // are not carried into the model.
                    var splitLines = mBound.extends.splitLines

                    for (line in bound.extends.split_lines) {
                        val topLine = ArrayList<LatLng>()
                        line.points.forEach {
                            topLine.add(LatLng(it.lat, it.lng))
                        }
                        // The SplitLine holds its own new list of LatLng, built fresh for each
                        // line.
                        splitLines.add(
                            SplitLine(
                                id = line.id,
                                points = topLine
                            )
                        )
                    }

                    // Each split region keeps its id, area, enable flag, an optional direct line,
                    // its outline as LatLng and its own reference lines.
                    val splitRegions = mBound.extends.splitRegions
                    for (region in bound.extends.split_regions) {
                        val mRegion = SplitRegion()

                        mRegion.id = region.id
                        mRegion.areaSize = region.areaSize
                        mRegion.isEnable = region.isEnable


                        // A region's direct line is an object with start and end, unlike the
                        // land-level one, which is a point list; a null here leaves
                        // mRegion.directLine as the region was created.
                        region.directLine?.also { directLine ->
                            mRegion.directLine = SplitRegion.DirectLine(
                                LatLng(directLine.start.lat, directLine.start.lng),
                                LatLng(directLine.end.lat, directLine.end.lng)
                            )
                        }

                        var mRegionPoints = mRegion.points
                        // Region outline points keep latitude and longitude only.
                        region.points.forEach {
                            mRegionPoints.add(LatLng(it.lat, it.lng))
                        }

                        var mRefLine = mRegion.refLines
                        // Reference lines inside a region keep each point's type and altitude, but
                        // none of the source or creation fields that boundary points carry.
                        region.refLines.forEach {
                            val mRef = SurveyLand.RefLine()
                            mRef.id = it.id
                            mRef.type = it.type

                            val mPoints = it.points
                            val mPoints2 = mRef.points
                            mPoints.forEach { refPoint ->
                                mPoints2.add(RefPoint().also {
                                    it.type = refPoint.type
                                    it.altitude = refPoint.alt
                                    it.longitude = refPoint.lng
                                    it.latitude = refPoint.lat
                                })
                            }
                            mRefLine.add(mRef)
                        }
                        splitRegions.add(mRegion)
                    }

                    // The bound is added only after all its points, split lines and regions are
                    // filled.
                    boundVector.add(mBound)
                }

                val records = gis.records
                val recordVector = surveyLand.records

                // Records carry more metadata than other layers: area, length, radius, radius
                // offset and a center point copied field by field into the center object that
                // already exists.
                for (record in records) {
                    val mRecord = SurveyLand.Record()

                    mRecord.id = record.id
                    mRecord.name = record.name
                    mRecord.type = record.type
                    // Length read here is what the Land and SearchLand builders sum for custom
                    // lands.
                    mRecord.extends.areaSize = record.extends.area_size
                    mRecord.extends.length = record.extends.length
                    mRecord.extends.radius = record.extends.radius
                    mRecord.extends.radiusOffset = record.extends.radius_offset
                    mRecord.extends.center.lng = record.extends.center.lng
                    mRecord.extends.center.alt = record.extends.center.alt
                    mRecord.extends.center.lat = record.extends.center.lat

                    val points = record.points
                    val mPoints = mRecord.points

                    for (point in points) {
                        val mPoint = RecordPoint()
                        mPoint.altitude = point.alt
                        mPoint.latitude = point.lat
                        mPoint.longitude = point.lng
                        mPoint.alt_valid = point.alt_valid
                        mPoint.alt_offset = point.alt_offset
                        mPoint.alt_type = point.alt_type
                        mPoint.source = point.source
                        mPoint.createAt = point.create_at
                        mPoint.createBy = point.create_by

                        point.basepoint?.also { basepoint ->
                            mPoint.base = Base().also {
                                it.altitude = basepoint.alt
                                it.latitude = basepoint.lat
                                it.longitude = basepoint.lng
                                it.accuracy = basepoint.accuracy
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }

                        mPoints.add(mPoint)
                    }

                    recordVector.add(mRecord)
                }

                val obstacles = gis.obstacles
                val obstacleVector = surveyLand.obstacles

                // Obstacles are copied like bounds but without split lines or regions; only the
                // area size is kept in extends.
                for (obstacle in obstacles) {
                    val mObstacle = SurveyLand.Obstacle()
                    mObstacle.id = obstacle.id
                    mObstacle.name = obstacle.name
                    mObstacle.type = obstacle.type
                    mObstacle.extends.areaSize = obstacle.extends.area_size

                    val points = obstacle.points
                    val mPoints = mObstacle.points

                    for (point in points) {
                        val mPoint = RecordPoint()
                        mPoint.altitude = point.alt
                        mPoint.latitude = point.lat
                        mPoint.longitude = point.lng
                        mPoint.source = point.source
                        mPoint.alt_valid = point.alt_valid
                        mPoint.alt_offset = point.alt_offset
                        mPoint.alt_type = point.alt_type
                        mPoint.createAt = point.create_at
                        mPoint.createBy = point.create_by

                        point.basepoint?.also { basepoint ->
                            mPoint.base = Base().also {
                                it.altitude = basepoint.alt
                                it.latitude = basepoint.lat
                                it.longitude = basepoint.lng
                                it.accuracy = basepoint.accuracy
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }

                        mPoints.add(mPoint)
                    }

                    obstacleVector.add(mObstacle)
                }

                val nosprays = gis.nosprays
                val unsprayVector = surveyLand.nosprays

                // No-spray zones have the same shape as obstacles and are appended in source
                // order.
                for (unspray in nosprays) {
                    val mUnSpray = SurveyLand.NoSpray()

                    mUnSpray.id = unspray.id
                    mUnSpray.name = unspray.name
                    mUnSpray.type = unspray.type
                    mUnSpray.extends.areaSize = unspray.extends.area_size

                    val points = unspray.points
                    val mPoints = mUnSpray.points

                    for (point in points) {
                        val mPoint = RecordPoint()
                        mPoint.altitude = point.alt
                        mPoint.latitude = point.lat
                        mPoint.longitude = point.lng
                        mPoint.source = point.source
                        mPoint.alt_valid = point.alt_valid
                        mPoint.alt_type = point.alt_type
                        mPoint.alt_offset = point.alt_offset
                        mPoint.createAt = point.create_at
                        mPoint.createBy = point.create_by

                        point.basepoint?.also { basepoint ->
                            mPoint.base = Base().also {
                                it.altitude = basepoint.alt
                                it.latitude = basepoint.lat
                                it.longitude = basepoint.lng
                                it.accuracy = basepoint.accuracy
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }

                        mPoints.add(mPoint)
                    }

                    unsprayVector.add(mUnSpray)
                }

                val markers = gis.markers
                val markerVector = surveyLand.markers

                // Markers carry no extends data; only id, name, type and points are copied.
                for (marker in markers) {
                    val mMarker = SurveyLand.Marker()

                    mMarker.id = marker.id
                    mMarker.name = marker.name
                    mMarker.type = marker.type

                    val points = marker.points
                    val mPoints = mMarker.points

                    for (point in points) {
                        val mPoint = RecordPoint()
                        mPoint.altitude = point.alt
                        mPoint.latitude = point.lat
                        mPoint.longitude = point.lng
                        mPoint.source = point.source
                        mPoint.alt_valid = point.alt_valid
                        mPoint.alt_offset = point.alt_offset
                        mPoint.alt_type = point.alt_type
                        mPoint.createAt = point.create_at
                        mPoint.createBy = point.create_by

                        point.basepoint?.also { basepoint ->
                            mPoint.base = Base().also {
                                it.altitude = basepoint.alt
                                it.latitude = basepoint.lat
                                it.longitude = basepoint.lng
                                it.accuracy = basepoint.accuracy
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }

                        mPoints.add(mPoint)
                    }
                    markerVector.add(mMarker)
                }

                // Land-level reference lines sit inside gis.extends rather than at the top level
                // of the JSON; their points keep type, altitude and position only.
                var refLine = gis.extends.reference_lines
                var mRefLine = surveyLand.referenceLines
                for (line in refLine) {
                    val mRLine = SurveyLand.RefLine()
                    mRLine.id = line.id
                    mRLine.type = line.type

                    val mPoints = line.points
                    val mPoints2 = mRLine.points
                    for (point in mPoints) {
                        mPoints2.add(RefPoint().also {
                            it.type = point.type
                            it.altitude = point.alt
                            it.longitude = point.lng
                            it.latitude = point.lat
                        })
                    }
                    mRefLine.add(mRLine)
                }
            }

            // With gisData present, every geometry list of the returned land reflects the JSON
            // order; nothing is sorted or deduplicated.
            return surveyLand
        }

        /**
         * Builds a SurveyLand from the V5 row, where geometry JSON is required and also supplies
         * version, user id and tags. The SurveyLand is constructed with fieldGuid, and both field
         * and container ids and guids come from their own columns. The geometry copy below follows
         * the same steps as the LandData reader.
         */
        fun createSurveyLand(landData: LandV5Data): SurveyLand {
            val gson: Gson = GsonFactory.gson

            val gis: LandBean = gson.fromJson(
                landData.gis ?: throw XAException(0, "no land gis"),
                LandBean::class.java
            )
            val surveyLand = SurveyLand(landData.fieldGuid)
            // Version is taken from the JSON document, not from a column, so it matches whatever
            // version the document was written with.
            surveyLand.version = gis.version
            surveyLand.id = landData.id

            surveyLand.containerFieldId = landData.containerFieldId
            surveyLand.containerFieldGuid = landData.containerFieldGuid
            surveyLand.fieldId = landData.fieldId
            surveyLand.fieldGuid = landData.fieldGuid

            surveyLand.name = landData.name

            surveyLand.createAt = landData.createAt
            // The V5 row's updateAt becomes the model's modifyAt.
            surveyLand.modifyAt = landData.updateAt
            // User id comes only from the JSON, since this row type has no user column.
            surveyLand.userUid = gis.user_uid

            surveyLand.type = landData.type
            surveyLand.status = landData.status
            surveyLand.source = landData.source
            surveyLand.boundsAreaSize = landData.boundAreaSize
            // Tags come straight from the parsed document; this row type has no separate tag
            // column, so there is no toList call or fallback here.
            surveyLand.tags.addAll(gis.tags)

            surveyLand.extends.apply {
                // Same fallbacks as the LandData reader: spray width 3.0, each distance 1.5,
                // applied only when the stored value is zero or negative.
                var sprayWidth = gis.extends.spray_width
                if (sprayWidth <= 0.0) {
                    sprayWidth = 3.0
                }
                this.sprayWidth = sprayWidth

                var boundSafeDistance = gis.extends.bound_safe_distance
                if (boundSafeDistance <= 0.0) {
                    boundSafeDistance = 1.5
                }
                this.boundSafeDistance = boundSafeDistance

                var obstacleBoundSafeDistance = gis.extends.obstacle_bound_safe_distance
                if (obstacleBoundSafeDistance <= 0.0) {
                    obstacleBoundSafeDistance = 1.5
                }
                this.obstacleBoundSafeDistance = obstacleBoundSafeDistance

                var noSprayBoundSafeDistance = gis.extends.noSpray_bound_safe_distance
                if (noSprayBoundSafeDistance <= 0.0) {
                    noSprayBoundSafeDistance = 1.5
                }
                this.noSprayBoundSafeDistance = noSprayBoundSafeDistance

                this.isSprayWidthSelfAdjust = gis.extends.is_spray_width_self_adjust()

                // Reads start and end from the first two direct-line entries; fewer than two
                // leaves directLine unset.
                val directLine = gis.extends.directLine
                if (directLine.size >= 2) {
                    val start = directLine[0]
                    val end = directLine[1]
                    this.directLine = DirectLine(
                        LatLng(start.lat, start.lng), LatLng(end.lat, end.lng)
                    )
                }
            }
            val bounds = gis.bounds
            val boundVector = surveyLand.bounds

            // Bounds, then records, obstacles, no-sprays, markers and reference lines are copied
            // in that order, each list in source order.
            for (bound in bounds) {
                val mBound = SurveyLand.Bound()

                mBound.id = bound.id
                mBound.name = bound.name
                mBound.type = bound.type
                mBound.extends.areaSize = bound.extends.area_size

                val points = bound.points
                val mPoints = mBound.points

                // Full point copy including base point, identical to the LandData reader.
                for (point in points) {
                    val mPoint = RecordPoint()
                    mPoint.altitude = point.alt
                    mPoint.latitude = point.lat
                    mPoint.longitude = point.lng
                    mPoint.alt_valid = point.alt_valid
                    mPoint.alt_type = point.alt_type
                    mPoint.alt_offset = point.alt_offset
                    mPoint.source = point.source
                    mPoint.createAt = point.create_at
                    mPoint.createBy = point.create_by

                    point.basepoint?.also { basepoint ->
                        mPoint.base = Base().also {
                            it.altitude = basepoint.alt
                            it.latitude = basepoint.lat
                            it.longitude = basepoint.lng
                            it.accuracy = basepoint.accuracy
                            it.base_id = basepoint.base_id
                            it.bs_id = basepoint.bs_id
                        }
                    }
                    mPoints.add(mPoint)
                }

                var splitLines = mBound.extends.splitLines

                // Split lines keep latitude and longitude only.
                for (line in bound.extends.split_lines) {
                    val topLine = ArrayList<LatLng>()
                    line.points.forEach {
                        topLine.add(LatLng(it.lat, it.lng))
                    }
                    splitLines.add(
                        SplitLine(
                            id = line.id,
                            points = topLine
                        )
                    )
                }

                val splitRegions = mBound.extends.splitRegions
                // Split regions keep id, area, enable flag, optional direct line, outline and
                // reference lines.
                for (region in bound.extends.split_regions) {
                    val mRegion = SplitRegion()

                    mRegion.id = region.id
                    mRegion.areaSize = region.areaSize
                    mRegion.isEnable = region.isEnable


                    region.directLine?.also { directLine ->
                        mRegion.directLine = SplitRegion.DirectLine(
                            LatLng(directLine.start.lat, directLine.start.lng),
                            LatLng(directLine.end.lat, directLine.end.lng)
                        )
                    }

                    var mRegionPoints = mRegion.points
                    region.points.forEach {
                        mRegionPoints.add(LatLng(it.lat, it.lng))
                    }

                    var mRefLine = mRegion.refLines
                    region.refLines.forEach {
                        val mRef = SurveyLand.RefLine()
                        mRef.id = it.id
                        mRef.type = it.type

                        val mPoints = it.points
                        val mPoints2 = mRef.points
                        mPoints.forEach { refPoint ->
                            mPoints2.add(RefPoint().also {
                                it.type = refPoint.type
                                it.altitude = refPoint.alt
                                it.longitude = refPoint.lng
                                it.latitude = refPoint.lat
                            })
                        }
                        mRefLine.add(mRef)
                    }
                    splitRegions.add(mRegion)
                }

                boundVector.add(mBound)
            }

            val records = gis.records
            val recordVector = surveyLand.records

            // Record metadata including length, radius, offset and center is copied field by
            // field.
            for (record in records) {
                val mRecord = SurveyLand.Record()

                mRecord.id = record.id
                mRecord.name = record.name
                mRecord.type = record.type
                mRecord.extends.areaSize = record.extends.area_size
                mRecord.extends.length = record.extends.length
                mRecord.extends.radius = record.extends.radius
                mRecord.extends.radiusOffset = record.extends.radius_offset
                mRecord.extends.center.lng = record.extends.center.lng
                mRecord.extends.center.alt = record.extends.center.alt
                mRecord.extends.center.lat = record.extends.center.lat

                val points = record.points
                val mPoints = mRecord.points

                for (point in points) {
                    val mPoint = RecordPoint()
                    mPoint.altitude = point.alt
                    mPoint.latitude = point.lat
                    mPoint.longitude = point.lng
                    mPoint.alt_valid = point.alt_valid
                    mPoint.alt_offset = point.alt_offset
                    mPoint.alt_type = point.alt_type
                    mPoint.source = point.source
                    mPoint.createAt = point.create_at
                    mPoint.createBy = point.create_by

                    point.basepoint?.also { basepoint ->
                        mPoint.base = Base().also {
                            it.altitude = basepoint.alt
                            it.latitude = basepoint.lat
                            it.longitude = basepoint.lng
                            it.accuracy = basepoint.accuracy
                            it.base_id = basepoint.base_id
                            it.bs_id = basepoint.bs_id
                        }
                    }

                    mPoints.add(mPoint)
                }

                recordVector.add(mRecord)
            }

            val obstacles = gis.obstacles
            val obstacleVector = surveyLand.obstacles

            // Obstacles get id, name, type, area size and full points.
            for (obstacle in obstacles) {
                val mObstacle = SurveyLand.Obstacle()
                mObstacle.id = obstacle.id
                mObstacle.name = obstacle.name
                mObstacle.type = obstacle.type
                mObstacle.extends.areaSize = obstacle.extends.area_size

                val points = obstacle.points
                val mPoints = mObstacle.points

                for (point in points) {
                    val mPoint = RecordPoint()
                    mPoint.altitude = point.alt
                    mPoint.latitude = point.lat
                    mPoint.longitude = point.lng
                    mPoint.source = point.source
                    mPoint.alt_valid = point.alt_valid
                    mPoint.alt_offset = point.alt_offset
                    mPoint.alt_type = point.alt_type
                    mPoint.createAt = point.create_at
                    mPoint.createBy = point.create_by

                    point.basepoint?.also { basepoint ->
                        mPoint.base = Base().also {
                            it.altitude = basepoint.alt
                            it.latitude = basepoint.lat
                            it.longitude = basepoint.lng
                            it.accuracy = basepoint.accuracy
                            it.base_id = basepoint.base_id
                            it.bs_id = basepoint.bs_id
                        }
                    }

                    mPoints.add(mPoint)
                }

                obstacleVector.add(mObstacle)
            }

            val nosprays = gis.nosprays
            val unsprayVector = surveyLand.nosprays

            // No-spray zones are copied the same way as obstacles.
            for (unspray in nosprays) {
                val mUnSpray = SurveyLand.NoSpray()

                mUnSpray.id = unspray.id
                mUnSpray.name = unspray.name
                mUnSpray.type = unspray.type
                mUnSpray.extends.areaSize = unspray.extends.area_size

                val points = unspray.points
                val mPoints = mUnSpray.points

                for (point in points) {
                    val mPoint = RecordPoint()
                    mPoint.altitude = point.alt
                    mPoint.latitude = point.lat
                    mPoint.longitude = point.lng
                    mPoint.source = point.source
                    mPoint.alt_valid = point.alt_valid
                    mPoint.alt_type = point.alt_type
                    mPoint.alt_offset = point.alt_offset
                    mPoint.createAt = point.create_at
                    mPoint.createBy = point.create_by

                    point.basepoint?.also { basepoint ->
                        mPoint.base = Base().also {
                            it.altitude = basepoint.alt
                            it.latitude = basepoint.lat
                            it.longitude = basepoint.lng
                            it.accuracy = basepoint.accuracy
                            it.base_id = basepoint.base_id
                            it.bs_id = basepoint.bs_id
                        }
                    }

                    mPoints.add(mPoint)
                }

                unsprayVector.add(mUnSpray)
            }

            val markers = gis.markers
            val markerVector = surveyLand.markers

            // Markers have no extends data to copy.
            for (marker in markers) {
                val mMarker = SurveyLand.Marker()

                mMarker.id = marker.id
                mMarker.name = marker.name
                mMarker.type = marker.type

                val points = marker.points
                val mPoints = mMarker.points

                for (point in points) {
                    val mPoint = RecordPoint()
                    mPoint.altitude = point.alt
                    mPoint.latitude = point.lat
                    mPoint.longitude = point.lng
                    mPoint.source = point.source
                    mPoint.alt_valid = point.alt_valid
                    mPoint.alt_offset = point.alt_offset
                    mPoint.alt_type = point.alt_type
                    mPoint.createAt = point.create_at
                    mPoint.createBy = point.create_by

                    point.basepoint?.also { basepoint ->
                        mPoint.base = Base().also {
                            it.altitude = basepoint.alt
                            it.latitude = basepoint.lat
                            it.longitude = basepoint.lng
                            it.accuracy = basepoint.accuracy
                            it.base_id = basepoint.base_id
                            it.bs_id = basepoint.bs_id
                        }
                    }

                    mPoints.add(mPoint)
                }
                markerVector.add(mMarker)
            }

            var refLine = gis.extends.reference_lines
            var mRefLine = surveyLand.referenceLines
            // Reference lines from gis.extends keep each point's type and altitude.
            for (line in refLine) {
                val mRLine = SurveyLand.RefLine()
                mRLine.id = line.id
                mRLine.type = line.type

                val mPoints = line.points
                val mPoints2 = mRLine.points
                for (point in mPoints) {
                    mPoints2.add(RefPoint().also {
                        it.type = point.type
                        it.altitude = point.alt
                        it.longitude = point.lng
                        it.latitude = point.lat
                    })
                }
                mRefLine.add(mRLine)
            }

            // The result has not been validated; callers that need checks must call checkLandLegal
            // on it.
            return surveyLand
        }

        /**
         * Always builds a new LandData, because it passes null as the row to reuse.
         */
        fun createLandData(surveyLand: SurveyLand): LandData {
            return createLandData(surveyLand, null)
        }

        /**
         * Fills the row's columns from the SurveyLand, then builds a fresh LandBean mirroring
         * every geometry layer and stores its JSON in gisData. When a row is reused, columns not
         * assigned here keep their old values. The row's guid is set from containerFieldGuid,
         * while the reader above passes the row's guid to the SurveyLand constructor.
         */
        private fun createLandData(surveyLand: SurveyLand, reuse: LandData?): LandData {
            val gson: Gson = GsonFactory.gson

            // Reuse writes into the caller's object in place, so the returned value is the same
            // instance that was passed in.
            val landData = reuse ?: LandData()
            landData.version = surveyLand.version
            landData.id = surveyLand.id
            landData.landId = surveyLand.containerFieldId
            landData.guid = surveyLand.containerFieldGuid
            landData.name = surveyLand.name
            landData.createAt = surveyLand.createAt
            landData.modifyAt = surveyLand.modifyAt
            landData.userUid = surveyLand.userUid
            landData.type = surveyLand.type
            landData.status = surveyLand.status
            landData.source = surveyLand.source
            landData.boundsAreaSize = surveyLand.boundsAreaSize
            // Tags are written twice: as JSON text in the tags column, which toList reads back,
            // and inside the geometry document.
            landData.tags = gson.toJson(surveyLand.tags)


            // The document is always rebuilt from nothing, so geometry removed from the SurveyLand
            // disappears from gisData and nothing from an earlier document is merged in.
            val root = LandBean()

            root.version = surveyLand.version
            root.id = surveyLand.containerFieldId
            // The document's guid is the container field guid in this writer; the V5 writer uses
            // fieldGuid instead.
            root.guid = surveyLand.containerFieldGuid
            root.name = surveyLand.name
            root.create_at = surveyLand.createAt
            root.user_uid = surveyLand.userUid
            root.tags.addAll(surveyLand.tags)
            root.type = surveyLand.type
            root.source = surveyLand.source
            root.bounds_area_size = surveyLand.boundsAreaSize

            // The modification time lives under extends in the document, while the creation time
            // is top-level.
            root.extends.modify_at = surveyLand.modifyAt
            root.extends.spray_width = surveyLand.extends.sprayWidth
            root.extends.bound_safe_distance = surveyLand.extends.boundSafeDistance
            root.extends.obstacle_bound_safe_distance = surveyLand.extends.obstacleBoundSafeDistance
            root.extends.noSpray_bound_safe_distance = surveyLand.extends.noSprayBoundSafeDistance
            // The self-adjust flag goes through the bean's setter method, the counterpart of the
            // accessor used when reading.
            root.extends.set_spray_width_self_adjust(surveyLand.extends.isSprayWidthSelfAdjust)
            val directLine = root.extends.directLine

            // Writes exactly two points, start then end, which is the layout the readers expect at
            // indexes 0 and 1. A null direct line leaves the list empty, and reading that back
            // leaves directLine unset.
            surveyLand.extends.directLine?.also {
                directLine.add(LandBean.RefPointBean().also { p ->
                    p.lat = it.start.latitude
                    p.lng = it.start.longitude
                })
                directLine.add(LandBean.RefPointBean().also { p ->
                    p.lat = it.end.latitude
                    p.lng = it.end.longitude
                })
            }

            val bounds = root.bounds
            // Bounds are written in list order, so the first boundary stays first in the document.
            surveyLand.bounds.forEach { bound ->
                val gBond = LandBean.BoundBean()

                gBond.id = bound.id
                gBond.name = bound.name
                gBond.type = bound.type
                gBond.extends.area_size = bound.extends.areaSize

                val points = gBond.points
                // Each point copies all recorded fields; the base point is written only when
                // present, so a null base has no basepoint in the bean.
                bound.points.forEach { point ->
                    points.add(LandBean.PointBean().also {
                        it.alt = point.altitude
                        it.lat = point.latitude
                        it.lng = point.longitude
                        it.source = point.source
                        it.alt_valid = point.alt_valid
                        it.alt_offset = point.alt_offset
                        it.alt_type = point.alt_type
                        it.create_at = point.createAt
                        it.create_by = point.createBy

                        point.base?.also { basepoint ->
                            it.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }


                // 分割线
                val split_lines = gBond.extends.split_lines
                // Each split line becomes a new bean with its own list of region points holding
                // latitude and longitude only.
                bound.extends.splitLines.forEach { splitLine ->

                    val refPointBeans = ArrayList<LandBean.RegionPoint>()
                    splitLine.points.forEach { point ->
                        refPointBeans.add(LandBean.RegionPoint().also {
                            it.lat = point.latitude
                            it.lng = point.longitude
                        })
                    }

                    split_lines.add(LandBean.SplitLineBean().also {
                        it.id = splitLine.id
                        it.points.addAll(refPointBeans)
                    })
                }


                // 分割区域
                val splitRegions = bound.extends.splitRegions
                val split_regions = gBond.extends.split_regions

                // Each split region becomes a bean with the same id, area, enable flag, optional
                // direct line, outline and reference lines the readers restore.
                splitRegions.forEach { region ->
                    val mRegion = LandBean.SplitRegionBean()
                    mRegion.id = region.id
                    mRegion.areaSize = region.areaSize
                    mRegion.isEnable = region.isEnable

                    // A region direct line is written as a start and end pair of region points; a
                    // null one leaves the bean's directLine as created.
                    region.directLine?.also { direct ->
                        mRegion.directLine = LandBean.DirectLineBean(
                            LandBean.RegionPoint().also {
                                it.lat = direct.start.latitude
                                it.lng = direct.start.longitude
                            },
                            LandBean.RegionPoint().also {
                                it.lat = direct.end.latitude
                                it.lng = direct.end.longitude
                            }
                        )
                    }


                    val mRegionPoints = mRegion.points
                    region.points.forEach {
                        mRegionPoints.add(LandBean.RegionPoint().also { point ->
                            point.lng = it.longitude
                            point.lat = it.latitude
                        })
                    }

                    // Region reference line points keep altitude and type so they round-trip with
                    // the reader.
                    val mRegionRef = mRegion.refLines
                    region.refLines.forEach {
                        mRegionRef.add(LandBean.RefLineBean().also { line ->
                            line.id = it.id
                            line.type = it.type

                            val mPoints = line.points

                            it.points.forEach {
                                mPoints.add(LandBean.RefPointBean().also { p ->
                                    p.alt = it.altitude
                                    p.lat = it.latitude
                                    p.lng = it.longitude
                                    p.type = it.type
                                })
                            }
                        })
                    }

                    split_regions.add(mRegion)

                }

                bounds.add(gBond)
            }

            val records = root.records
            // Records write area, length, radius, offset and each center coordinate, matching the
            // fields the readers copy back.
            surveyLand.records.forEach { record ->
                val gRecord = LandBean.RecordBean()
                gRecord.id = record.id
                gRecord.name = record.name
                gRecord.type = record.type
                gRecord.extends.area_size = record.extends.areaSize
                gRecord.extends.length = record.extends.length
                gRecord.extends.radius = record.extends.radius
                gRecord.extends.radius_offset = record.extends.radiusOffset
                gRecord.extends.center.alt = record.extends.center.alt
                gRecord.extends.center.lat = record.extends.center.lat
                gRecord.extends.center.lng = record.extends.center.lng

                val points = gRecord.points
                record.points.forEach { point ->
                    points.add(LandBean.PointBean().also {
                        it.alt = point.altitude
                        it.lat = point.latitude
                        it.lng = point.longitude
                        it.source = point.source
                        it.alt_valid = point.alt_valid
                        it.alt_type = point.alt_type
                        it.alt_offset = point.alt_offset
                        it.create_at = point.createAt
                        it.create_by = point.createBy

                        point.base?.also { basepoint ->
                            it.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                records.add(gRecord)
            }

            val obstacles = root.obstacles
            // Obstacles write id, name, type, area size and every point.
            surveyLand.obstacles.forEach { obstacle ->
                val gObstacle = LandBean.ObstacleBean()
                gObstacle.id = obstacle.id
                gObstacle.name = obstacle.name
                gObstacle.type = obstacle.type
                gObstacle.extends.area_size = obstacle.extends.areaSize

                val points = gObstacle.points
                obstacle.points.forEach { point ->
                    points.add(LandBean.PointBean().also {
                        it.alt = point.altitude
                        it.lat = point.latitude
                        it.lng = point.longitude
                        it.source = point.source
                        it.alt_valid = point.alt_valid
                        it.alt_offset = point.alt_offset
                        it.alt_type = point.alt_type
                        it.create_at = point.createAt
                        it.create_by = point.createBy

                        point.base?.also { basepoint ->
                            it.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                obstacles.add(gObstacle)
            }

            val nosprays = root.nosprays
            // No-spray zones are written like obstacles.
            surveyLand.nosprays.forEach { noSpray ->
                val gUnSpray = LandBean.NoSprayBean()

                gUnSpray.id = noSpray.id
                gUnSpray.name = noSpray.name
                gUnSpray.type = noSpray.type
                gUnSpray.extends.area_size = noSpray.extends.areaSize

                val points = gUnSpray.points

                noSpray.points.forEach {
                    points.add(LandBean.PointBean().also { point ->
                        point.alt = it.altitude
                        point.lat = it.latitude
                        point.lng = it.longitude
                        point.source = it.source
                        point.alt_valid = it.alt_valid
                        point.alt_type = it.alt_type
                        point.alt_offset = it.alt_offset
                        point.create_at = it.createAt
                        point.create_by = it.createBy

                        it.base?.also { basepoint ->
                            point.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                nosprays.add(gUnSpray)
            }

            val markers = root.markers
            // Markers write only id, type, name and points.
            surveyLand.markers.forEach {
                val gMarker = LandBean.MarkerBean()

                gMarker.id = it.id
                gMarker.type = it.type
                gMarker.name = it.name

                val points = gMarker.points
                it.points.forEach {
                    points.add(LandBean.PointBean().also { point ->
                        point.alt = it.altitude
                        point.lat = it.latitude
                        point.lng = it.longitude
                        point.source = it.source
                        point.alt_valid = it.alt_valid
                        point.alt_offset = it.alt_offset
                        point.alt_type = it.alt_type
                        point.create_at = it.createAt
                        point.create_by = it.createBy

                        it.base?.also { basepoint ->
                            point.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                markers.add(gMarker)
            }

            val refLines = root.extends.reference_lines
            // Land-level reference lines go under extends, where the readers look for them.
            surveyLand.referenceLines.forEach {
                val gRefLine = LandBean.RefLineBean()
                gRefLine.id = it.id
                gRefLine.type = it.type

                val points = gRefLine.points
                it.points.forEach {
                    points.add(LandBean.RefPointBean().also { p ->
                        p.alt = it.altitude
                        p.lat = it.latitude
                        p.lng = it.longitude
                        p.type = it.type
                    })
                }
                refLines.add(gRefLine)
            }

            // Serialized only after every layer is added, so the stored JSON always holds the
            // complete document.
            landData.gisData = gson.toJson(root)

            return landData
        }

        /**
         * Builds a new V5 row with its creation time set to now, in seconds.
         */
        fun createLandV5Data(surveyLand: SurveyLand): LandV5Data {
            return createLandV5Data(surveyLand, null)
        }

        /**
         * Writes the SurveyLand into a V5 row, new or reused, and stores the rebuilt geometry
         * document in its gis column. A reused row keeps its existing createAt and any column not
         * assigned here. The center columns change only when the first boundary's center can be
         * worked out; otherwise the reused row's center stays as it was.
         */
        fun createLandV5Data(surveyLand: SurveyLand, reuse: LandV5Data?): LandV5Data {
            val gson: Gson = GsonFactory.gson

            // Creation time is whole seconds from the system clock, so 12_345 ms becomes 12.
            // Reused rows skip this stamp.
            val landV5Data = reuse ?: LandV5Data().also {
                it.createAt = System.currentTimeMillis() / 1000
            }
            landV5Data.id = surveyLand.id
            landV5Data.containerFieldId = surveyLand.containerFieldId
            landV5Data.containerFieldGuid = surveyLand.containerFieldGuid
            landV5Data.fieldGuid = surveyLand.fieldGuid
            landV5Data.fieldId = surveyLand.fieldId
            landV5Data.name = surveyLand.name
            landV5Data.type = surveyLand.type
            landV5Data.status = surveyLand.status
            landV5Data.source = surveyLand.source
            landV5Data.boundAreaSize = surveyLand.boundsAreaSize

            val root = LandBean()

            root.version = surveyLand.version
            root.id = surveyLand.containerFieldId
            // The document's guid is fieldGuid here, unlike the LandData writer, which uses the
            // container guid.
            root.guid = surveyLand.fieldGuid
            root.name = surveyLand.name
            root.create_at = surveyLand.createAt
            root.user_uid = surveyLand.userUid
            root.tags.addAll(surveyLand.tags)
            root.type = surveyLand.type
            root.source = surveyLand.source
            root.bounds_area_size = surveyLand.boundsAreaSize

            root.extends.modify_at = surveyLand.modifyAt
            root.extends.spray_width = surveyLand.extends.sprayWidth
            root.extends.bound_safe_distance = surveyLand.extends.boundSafeDistance
            root.extends.obstacle_bound_safe_distance = surveyLand.extends.obstacleBoundSafeDistance
            root.extends.noSpray_bound_safe_distance = surveyLand.extends.noSprayBoundSafeDistance
            root.extends.set_spray_width_self_adjust(surveyLand.extends.isSprayWidthSelfAdjust)
            val directLine = root.extends.directLine

            surveyLand.extends.directLine?.also {
                directLine.add(LandBean.RefPointBean().also { p ->
                    p.lat = it.start.latitude
                    p.lng = it.start.longitude
                })
                directLine.add(LandBean.RefPointBean().also { p ->
                    p.lat = it.end.latitude
                    p.lng = it.end.longitude
                })
            }

            val bounds = root.bounds

            // The loops iterate over a copied list, so adding or removing entries in the
            // SurveyLand's own lists during the write does not change or break the iteration; the
            // elements are the same objects, not copies.
            val mBounds = ArrayList(surveyLand.bounds)
            // The center is the center of the LatLngBounds built from the first boundary's points
            // only. Any exception is printed and swallowed, so the row is still written, without a
            // new center.
            try {
                if (mBounds.size > 0) {
                    val bounds = mBounds[0].points
                    val bnds = LatLngBounds.fromPoints(bounds.map { LatLng(it.latitude, it.longitude) })
                    val center = bnds.center
                    //计算中心点
                    landV5Data.centerLat = center.latitude
                    landV5Data.centerLng = center.longitude
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Every bound, not just the first, goes into the document in list order.
            mBounds.forEach { bound ->
                val gBond = LandBean.BoundBean()

                gBond.id = bound.id
                gBond.name = bound.name
                gBond.type = bound.type
                gBond.extends.area_size = bound.extends.areaSize

                val points = gBond.points

                // Points are iterated from a copy of the list, as for the bounds themselves.
                ArrayList(bound.points).forEach { point ->
                    points.add(LandBean.PointBean().also {
                        it.alt = point.altitude
                        it.lat = point.latitude
                        it.lng = point.longitude
                        it.source = point.source
                        it.alt_valid = point.alt_valid
                        it.alt_offset = point.alt_offset
                        it.alt_type = point.alt_type
                        it.create_at = point.createAt
                        it.create_by = point.createBy

                        point.base?.also { basepoint ->
                            it.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }


                // 分割线
                val split_lines = gBond.extends.split_lines
                // Split lines and their points are copied before iterating; each keeps latitude
                // and longitude only.
                ArrayList(bound.extends.splitLines).forEach { splitLine ->

                    val refPointBeans = ArrayList<LandBean.RegionPoint>()
                    ArrayList(splitLine.points).forEach { point ->
                        refPointBeans.add(LandBean.RegionPoint().also {
                            it.lat = point.latitude
                            it.lng = point.longitude
                        })
                    }

                    split_lines.add(LandBean.SplitLineBean().also {
                        it.id = splitLine.id
                        it.points.addAll(refPointBeans)
                    })
                }


                // 分割区域
                val splitRegions = ArrayList(bound.extends.splitRegions)


                val split_regions = gBond.extends.split_regions

                // Split regions are written from a copied list with their direct line, outline and
                // reference lines.
                splitRegions.forEach { region ->
                    val mRegion = LandBean.SplitRegionBean()
                    mRegion.id = region.id
                    mRegion.areaSize = region.areaSize
                    mRegion.isEnable = region.isEnable

                    region.directLine?.also { direct ->
                        mRegion.directLine = LandBean.DirectLineBean(
                            LandBean.RegionPoint().also {
                                it.lat = direct.start.latitude
                                it.lng = direct.start.longitude
                            },
                            LandBean.RegionPoint().also {
                                it.lat = direct.end.latitude
                                it.lng = direct.end.longitude
                            }
                        )
                    }


                    val mRegionPoints = mRegion.points
                    ArrayList(region.points).forEach {
                        mRegionPoints.add(LandBean.RegionPoint().also { point ->
                            point.lng = it.longitude
                            point.lat = it.latitude
                        })
                    }

                    val mRegionRef = mRegion.refLines
                    ArrayList(region.refLines).forEach {
                        mRegionRef.add(LandBean.RefLineBean().also { line ->
                            line.id = it.id
                            line.type = it.type

                            val mPoints = line.points

                            ArrayList(it.points).forEach {
                                mPoints.add(LandBean.RefPointBean().also { p ->
                                    p.alt = it.altitude
                                    p.lat = it.latitude
                                    p.lng = it.longitude
                                    p.type = it.type
                                })
                            }
                        })
                    }

                    split_regions.add(mRegion)

                }

                bounds.add(gBond)
            }

            val records = root.records
            // Records are copied before iterating and keep length, radius, offset and center.
            ArrayList(surveyLand.records).forEach { record ->
                val gRecord = LandBean.RecordBean()
                gRecord.id = record.id
                gRecord.name = record.name
                gRecord.type = record.type
                gRecord.extends.area_size = record.extends.areaSize
                gRecord.extends.length = record.extends.length
                gRecord.extends.radius = record.extends.radius
                gRecord.extends.radius_offset = record.extends.radiusOffset
                gRecord.extends.center.alt = record.extends.center.alt
                gRecord.extends.center.lat = record.extends.center.lat
                gRecord.extends.center.lng = record.extends.center.lng

                val points = gRecord.points

                ArrayList(record.points).forEach { point ->
                    points.add(LandBean.PointBean().also {
                        it.alt = point.altitude
                        it.lat = point.latitude
                        it.lng = point.longitude
                        it.source = point.source
                        it.alt_valid = point.alt_valid
                        it.alt_type = point.alt_type
                        it.alt_offset = point.alt_offset
                        it.create_at = point.createAt
                        it.create_by = point.createBy

                        point.base?.also { basepoint ->
                            it.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                records.add(gRecord)
            }

            val obstacles = root.obstacles
            // Obstacles are iterated from a copy, with full point data.
            ArrayList(surveyLand.obstacles).forEach { obstacle ->
                val gObstacle = LandBean.ObstacleBean()
                gObstacle.id = obstacle.id
                gObstacle.name = obstacle.name
                gObstacle.type = obstacle.type
                gObstacle.extends.area_size = obstacle.extends.areaSize

                val points = gObstacle.points
                ArrayList(obstacle.points).forEach { point ->
                    points.add(LandBean.PointBean().also {
                        it.alt = point.altitude
                        it.lat = point.latitude
                        it.lng = point.longitude
                        it.source = point.source
                        it.alt_valid = point.alt_valid
                        it.alt_offset = point.alt_offset
                        it.alt_type = point.alt_type
                        it.create_at = point.createAt
                        it.create_by = point.createBy

                        point.base?.also { basepoint ->
                            it.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                obstacles.add(gObstacle)
            }

            val nosprays = root.nosprays
            // No-spray zones are iterated from a copy and written like obstacles.
            ArrayList(surveyLand.nosprays).forEach { noSpray ->
                val gUnSpray = LandBean.NoSprayBean()

                gUnSpray.id = noSpray.id
                gUnSpray.name = noSpray.name
                gUnSpray.type = noSpray.type
                gUnSpray.extends.area_size = noSpray.extends.areaSize

                val points = gUnSpray.points

                ArrayList(noSpray.points).forEach {
                    points.add(LandBean.PointBean().also { point ->
                        point.alt = it.altitude
                        point.lat = it.latitude
                        point.lng = it.longitude
                        point.source = it.source
                        point.alt_valid = it.alt_valid
                        point.alt_type = it.alt_type
                        point.alt_offset = it.alt_offset
                        point.create_at = it.createAt
                        point.create_by = it.createBy

                        it.base?.also { basepoint ->
                            point.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                nosprays.add(gUnSpray)
            }

            val markers = root.markers
            // Markers are iterated from a copy and write only id, type, name and points.
            ArrayList(surveyLand.markers).forEach {
                val gMarker = LandBean.MarkerBean()

                gMarker.id = it.id
                gMarker.type = it.type
                gMarker.name = it.name

                val points = gMarker.points
                ArrayList(it.points).forEach {
                    points.add(LandBean.PointBean().also { point ->
                        point.alt = it.altitude
                        point.lat = it.latitude
                        point.lng = it.longitude
                        point.source = it.source
                        point.alt_valid = it.alt_valid
                        point.alt_offset = it.alt_offset
                        point.alt_type = it.alt_type
                        point.create_at = it.createAt
                        point.create_by = it.createBy

                        it.base?.also { basepoint ->
                            point.basepoint = LandBean.BaseBean().also {
                                it.accuracy = basepoint.accuracy
                                it.alt = basepoint.altitude
                                it.lat = basepoint.latitude
                                it.lng = basepoint.longitude
                                it.base_id = basepoint.base_id
                                it.bs_id = basepoint.bs_id
                            }
                        }
                    })
                }

                markers.add(gMarker)
            }

            val refLines = root.extends.reference_lines
            // Reference lines are iterated from a copy of the outer list.
            ArrayList(surveyLand.referenceLines).forEach {
                val gRefLine = LandBean.RefLineBean()
                gRefLine.id = it.id
                gRefLine.type = it.type

                val points = gRefLine.points
                it.points.forEach {
                    points.add(LandBean.RefPointBean().also { p ->
                        p.alt = it.altitude
                        p.lat = it.latitude
                        p.lng = it.longitude
                        p.type = it.type
                    })
                }
                refLines.add(gRefLine)
            }

            // The full document is serialized last, after all layers are added.
            landV5Data.gis = gson.toJson(root)

            return landV5Data
        }


        /**
         * Wraps a LandBean, such as one received as JSON, into a new LandData row. The id is 0 and
         * the whole bean is serialized unchanged into gisData. Tags are duplicated into the text
         * column through toString, and status is not assigned, so it keeps LandData's default.
         */
        fun createLandData(landBean: LandBean): LandData {
            val gson: Gson = GsonFactory.gson
            val landData = LandData()
            landData.version = landBean.version
            landData.id = 0
            landData.landId = landBean.id
            landData.guid = landBean.guid
            landData.name = landBean.name
            landData.createAt = landBean.create_at
            landData.modifyAt = landBean.extends.modify_at
            landData.userUid = landBean.user_uid
            landData.type = landBean.type
            landData.source = landBean.source
            landData.boundsAreaSize = landBean.bounds_area_size
            landData.tags = toString(landBean.tags)
            landData.gisData = gson.toJson(landBean)

            return landData
        }

        /**
         * Wraps a LandBean into a new V5 row with id 0 and status set to the INIT type. Creation
         * time, field id, container guid and center are not assigned, and the whole bean goes into
         * the gis column.
         */
        fun createLandV5Data(landBean: LandBean): LandV5Data {
            val gson: Gson = GsonFactory.gson
            val landData = LandV5Data()
            landData.id = 0

            landData.containerFieldId = landBean.id
            landData.fieldGuid = landBean.guid
            landData.name = landBean.name
            landData.type = landBean.type
            landData.source = landBean.source
            landData.boundAreaSize = landBean.bounds_area_size
            landData.status = LandStatusEnum.INIT.type

            landData.gis = gson.toJson(landBean)

            return landData
        }


        /**
         * Turns a JSON array of strings into a mutable list. An empty string returns an empty list
         * without parsing; anything else must be a JSON array, or JSONException is thrown to the
         * caller. Example: the text ["a","b"] gives a list of a and b in that order.
         */
        @Throws(JSONException::class)
        fun toList(string: String): MutableList<String> {
            val list: MutableList<String> = ArrayList<String>()
            val length: Int = string.length
            if (length == 0) {
                return list
            }
            val array = JSONArray(string)
            val size: Int = array.length()
            for (i in 0 until size) {
                list.add(array.getString(i))
            }
            return list
        }

        /**
         * Inverse of toList: the list of a and b becomes the text ["a","b"], and an empty list
         * becomes [].
         */
        fun toString(list: MutableList<String>): String {
            return GsonFactory.gson.toJson(list)
        }


        /**
         * Builds the summary Land for lists from a LandData row: header columns first, then the
         * parsed document is attached and counts are derived from its records by land type. Null
         * text columns become empty strings.
         */
        fun createLand(landData: LandData): Land {
            val land = Land()
            land.boundsAreaSize = landData.boundsAreaSize
            land.createAt = landData.createAt
            land.containerFieldGuid = landData.guid ?: ""
            land.containerFieldId = landData.landId
            land.name = landData.name ?: ""
            land.source = landData.source
            land.type = landData.type
            land.status = landData.status
            land.userUid = landData.userUid ?: ""
            land.version = landData.version

            // Any failure while parsing or reading the document is printed and swallowed, so the
            // header fields are always returned and only gis and the counts may be missing.
            try {
                val bean = GsonFactory.gson.fromJson(landData.gisData, LandBean::class.java)
                land.gis = bean

                val records = bean.records
                // Only spot and custom lands get counts; STANDER and any other type leave spotNum,
                // segmentNum and segmentLength as Land created them.
                when (landData.type) {
                    LandEnum.STANDER.type -> {
                    }
                    LandEnum.SPOT.type -> {
                        // For a spot land each record is one spot, so three records give spotNum
                        // 3.
                        land.spotNum = records.size
                    }
                    LandEnum.CUSTOM.type -> {
                        land.segmentNum = records.size
                        for (record in records) {
                            // Lengths are added onto segmentLength's starting value. Example: a
                            // custom land with records of length 12.5 and 7.5 gets segmentNum 2
                            // and a total 20.0 larger than that starting value.
                            land.segmentLength += record.extends.length
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return land
        }

        /**
         * Builds the summary Land from a V5 row, also copying update time, field and container
         * ids, region names and center. User id is always empty and version is always 5, whatever
         * the document says.
         */
        fun createLand(landData: LandV5Data): Land {
            val land = Land()
            land.boundsAreaSize = landData.boundAreaSize
            land.createAt = landData.createAt
            land.updateAt = landData.updateAt
            land.containerFieldGuid = landData.containerFieldGuid
            land.containerFieldId = landData.containerFieldId
            land.fieldGuid = landData.fieldGuid
            land.fieldId = landData.fieldId
            land.name = landData.name
            land.source = landData.source
            land.type = landData.type
            land.status = landData.status
            land.userUid = ""
            land.version = 5
            land.cityId = landData.cityId
            land.cityName = landData.cityName
            land.provinceId = landData.provinceId
            land.provinceName = landData.provinceName
            land.areaId = landData.areaId
            land.areaName = landData.areaName

            land.centerLat = landData.centerLat
            land.centerLng = landData.centerLng

            // The run block executes only when gis is null; when it is present, also returns the
            // non-null string and the elvis branch is skipped.
            landData.gis?.also {
                try {
                    val bean = GsonFactory.gson.fromJson(it, LandBean::class.java)
                    land.gis = bean

                    val records = bean.records
                    // Same type rules as the LandData version: spot lands count records, custom
                    // lands count them and sum their lengths.
                    when (landData.type) {
                        LandEnum.STANDER.type -> {
                        }
                        LandEnum.SPOT.type -> {
                            land.spotNum = records.size
                        }
                        LandEnum.CUSTOM.type -> {
                            land.segmentNum = records.size
                            for (record in records) {
                                land.segmentLength += record.extends.length
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Parse or read failures are printed and the Land is still returned with its
                    // column data.
                    e.printStackTrace()
                }
            } ?: run {
                // With no document the Land keeps its column data and has no gis or counts.
                println("没有地块详情")
            }



            return land
        }


        /**
         * 简化的快速加载
         */
        fun createSimpleLand(landData: SimpleLandV5Data): SimpleLand {
            // Copies only columns, never touching any JSON, so it stays cheap for large lists.
            // User id is always empty and version is always 4.
            val land = SimpleLand()
            land.boundsAreaSize = landData.boundAreaSize
            land.createAt = landData.createAt
            land.updateAt = landData.updateAt
            land.containerFieldGuid = landData.containerFieldGuid
            land.containerFieldId = landData.containerFieldId
            land.fieldGuid = landData.fieldGuid
            land.fieldId = landData.fieldId
            land.name = landData.name
            land.source = landData.source
            land.type = landData.type
            land.status = landData.status
            land.userUid = ""
            land.version = 4
            land.cityId = landData.cityId
            land.cityName = landData.cityName
            land.provinceId = landData.provinceId
            land.provinceName = landData.provinceName
            land.areaId = landData.areaId
            land.areaName = landData.areaName

            land.centerLat = landData.centerLat
            land.centerLng = landData.centerLng
            return land
        }

        /**
         * 搜索地块
         */
        fun createSearchLand(landData: LandData): SearchLand {
            // Builds a SearchLand from a LandData row with counts by type as in createLand, plus
            // the outline of the first boundary as LatLng points. The parsed document is not kept
            // on the result.
            val land = SearchLand()
            land.boundsAreaSize = landData.boundsAreaSize
            land.createAt = landData.createAt
            land.containerFieldGuid = landData.guid
            land.containerFieldId = landData.landId
            land.name = landData.name ?: ""
            land.source = landData.source
            land.type = landData.type
            land.status = landData.status
            land.userUid = landData.userUid ?: ""
            land.version = landData.version

            // Failures are printed and swallowed; outline points added before a failure stay in
            // land.bounds.
            try {
                val bean = GsonFactory.gson.fromJson(landData.gisData, LandBean::class.java)
                val records = bean.records
                when (landData.type) {
                    LandEnum.STANDER.type -> {
                    }
                    LandEnum.SPOT.type -> {
                        land.spotNum = records.size
                    }
                    LandEnum.CUSTOM.type -> {
                        land.segmentNum = records.size
                        for (record in records) {
                            land.segmentLength += record.extends.length
                        }
                    }
                }

                val bounds = bean.bounds
                // Only the first boundary's points are added, in stored order, and an empty bounds
                // list adds none.
                if (bounds.size > 0) {
                    for (it in bounds[0].points) {
                        land.bounds.add(LatLng(it.lat, it.lng))
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return land
        }

        /**
         * 搜索地块
         */
        fun createSearchLand(landData: LandV5Data): SearchLand {
            // Same as the LandData version, but for a V5 row: createAt is filled from updateAt,
            // user id is empty and version is always 4.
            val land = SearchLand()
            land.boundsAreaSize = landData.boundAreaSize
            land.createAt = landData.updateAt
            land.containerFieldGuid = landData.containerFieldGuid
            land.containerFieldId = landData.containerFieldId
            land.name = landData.name
            land.source = landData.source
            land.type = landData.type
            land.status = landData.status
            land.userUid = ""
            land.version = 4
            try {
                val bean = GsonFactory.gson.fromJson(landData.gis, LandBean::class.java)
                val records = bean.records
                // Counting follows the same type rules as the other builders.
                when (landData.type) {
                    LandEnum.STANDER.type -> {
                    }
                    LandEnum.SPOT.type -> {
                        land.spotNum = records.size
                    }
                    LandEnum.CUSTOM.type -> {
                        land.segmentNum = records.size
                        for (record in records) {
                            land.segmentLength += record.extends.length
                        }
                    }
                }

                val bounds = bean.bounds
                // Only the first boundary's outline is copied; nothing else from the document is
                // kept.
                if (bounds.size > 0) {
                    for (it in bounds[0].points) {
                        land.bounds.add(LatLng(it.lat, it.lng))
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return land
        }

    }
}
