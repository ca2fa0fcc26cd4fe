/*
 * Tracks how much of each land has been sprayed, using per-route progress rows in the private
 * database and a shared in-memory entry per land in ILand.progress. During flight,
 * updateLandProgress maps the UAV's current waypoint index back to reference lines, vector
 * sections or spiral points of the land. It flags the ones passed, inserts a progress row and
 * copies the flags into the shared entry. loadProgress works the other way: it reads every row in
 * a time window, merges their flags with a logical OR per target and computes a completed
 * fraction. For standard and vector lands that fraction comes from buffered geometry; for spiral
 * lands it is a plain count. getLastRoute and the two getCompletedRefIndexes overloads read back a
 * saved route and its completed reference indexes.
 */
package com.ralranix.agri.operation.component.route.util

import android.util.Log
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.MultiLineString
import com.vividsolutions.jts.operation.buffer.BufferOp
import com.vividsolutions.jts.operation.buffer.BufferParameters
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgress
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgressData
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.interfaces.land.IVectorSection
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.base.util.Stopwatch
import com.ralranix.agri.operation.base.util.UnixTime
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteProgressInfo
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.session.util.JsonUtils
import com.dorravia.support.geo.SimpleProjection

object LandUtil
{
    // Read on each loadProgress call. When todayOnly is false, startDateTime sets the earliest row
    // time, but the start never moves past the current UnixTime.getDate() value.
    var landProgressOption = LandProgressOption()

    // Works from the saved route rows rather than a live Route. It returns an empty array when
    // queryList gives no rows or when the row's progress info deserialises to null.
    fun getCompletedRefIndexes(contractGuid: String, landGuid: String): IntArray
    {
        val routeSet = PrivateDB.getDatabase().routeDao()
                .queryList(contractGuid, landGuid)

        if(routeSet.isNullOrEmpty()) {
            return intArrayOf()
        }

        // Only the last element of the query result is used; earlier rows for the same contract
        // and land are ignored.
        val routeEntity = routeSet[routeSet.lastIndex]
        val progressInfo = JsonUtils.gson.fromJson(routeEntity.progressInfo, RouteProgressInfo::class.java)

        if(progressInfo != null) {
            Log.d("DEBUG", "==================== 航线进度 =====================")
            Log.d("DEBUG", "contractGuid:${contractGuid}, landGuid:${landGuid}, progressInfo:${progressInfo}")
            return progressInfo.getCompletedRefIndexes().toIntArray()
        }

        return intArrayOf()
    }

    // Gives the same result as the database overload but takes the progressInfo already attached
    // to the route, such as one returned by getLastRoute, so no query is made.
    fun getCompletedRefIndexes(route: Route<*>): IntArray
    {
        val progressInfo = route.progressInfo

        if(progressInfo != null) {
            Log.d("DEBUG", "==================== 航线进度 =====================")
            Log.d("DEBUG", "progressInfo:${progressInfo}")
            return progressInfo.getCompletedRefIndexes().toIntArray()
        }

        return intArrayOf()
    }

    // Rebuilds the last saved route for a contract and land: the row's type picks the concrete
    // Route class that its rawData JSON is decoded into. Its separately stored progress JSON is
    // then decoded and attached. Null comes back when there are no rows, when rawData is null, or
    // when the type matches none of the three constants.
    fun getLastRoute(contractGuid: String, landGuid: String): Route<*>?
    {
        val routeSet = PrivateDB.getDatabase().routeDao()
                .queryList(contractGuid, landGuid)

        if(routeSet.isNullOrEmpty()) {
            return null
        }

        val routeEntity = routeSet[routeSet.lastIndex]

        Log.d("DEBUG", "获取航线记录: (contractGuid: $contractGuid, landGuid: $landGuid) = $routeEntity")

        // Stays null for an unknown type, and the progress decoded below is then dropped.
        var route: Route<*>? = null

        // 1: standard, 4: spiral, 8: vector
        when(routeEntity.type) {
            Route.TYPE_STANDARD -> {
                route = routeEntity.rawData?.let {
                    JsonUtils.jsonToBean<StandardRoute>(it, StandardRoute::class.java)
                }
            }

            Route.TYPE_SPIRAL -> {
                route = routeEntity.rawData?.let {
                    JsonUtils.jsonToBean<SpiralRoute>(it, SpiralRoute::class.java)
                }
            }

            Route.TYPE_VECTOR -> {
                route = routeEntity.rawData?.let {
                    JsonUtils.jsonToBean<VectorRoute>(it, VectorRoute::class.java)
                }
            }
        }

        // Progress is stored apart from rawData, so it has to be set on the route after decoding;
        // the ?. call skips it when no route was built.
        val progressInfo = JsonUtils.jsonToBean<RouteProgressInfo>(routeEntity.progressInfo, RouteProgressInfo::class.java)

        route?.progressInfo = progressInfo

        return route
    }

    /**
     * 更新地块进度
     */
    fun loadProgress(land: ILand)
    {
        // Any exception is logged and leaves the land's progress as it was.
        val landProgress = ILand.progress[land.guid]
        // The list is copied because the calculators clear and refill landProgress.targets in
        // place; this copy and the saved percent are what the catch block writes back.
        val targets = ArrayList(landProgress.targets)
        val percent = landProgress.percent
        try {
            val startTime: Long
            val endTime: Long

            // With todayOnly both bounds equal the current date value. Because the query adds
            // 86,400 (24*60*60) to the upper bound, the window is still one span of that length
            // rather than empty.
            if(landProgressOption.todayOnly) {
                startTime = UnixTime.getDate()
                endTime = UnixTime.getDate()
            } else {
                // min keeps the start from being later than today's value even when startDateTime
                // lies in the future.
                startTime = java.lang.Math.min(landProgressOption.startDateTime, UnixTime.getDate())
                endTime = UnixTime.getDate()
            }

            val routeProgressList = PrivateDB.getDatabase().contractLandRouteProgressDao()
                    .queryByTimeSpan(land.guid, land.contractUid, startTime, endTime + 24 * 60 * 60)

            // With no rows in the window, targets and percent keep their previous values instead
            // of being reset to zero.
            if(routeProgressList.isNullOrEmpty()) {
                return
            }

            // 1: standard, 2: spiral, 3: vector
            when(land.type) {
                // A land type that matches none of these branches changes nothing.
                ILand.LAND_STANDARD -> calculateStandardPercent(land, routeProgressList)
                ILand.LAND_SPIRAL -> calculateSpiralPercent(land, routeProgressList)
                ILand.LAND_VECTOR -> calculateVectorPercent(land, routeProgressList)
            }
        } catch (e: Exception) {
            landProgress.targets = targets
            landProgress.percent = percent
            Log.e("LandUtil", "loadProgress failed for land ${land.guid}", e)
        }
    }

    // Merges every stored row for a standard land into one flag per reference line, then sets
    // percent from the area the flagged lines cover. Each line is buffered by half the spray
    // width, so with a spray width of 6 a line becomes a strip 3 units to each side. The union
    // area of all lines is the denominator, and that of the flagged lines is the numerator.
    private fun calculateStandardPercent(land: ILand, routeProgressList: List<ContractLandRouteProgressData>)
    {
        val refLineCount = land.refLine.size
        val processedRouteCount = routeProgressList.size

        val routeProgressInstanceList = ArrayList<ContractLandRouteProgress>()

        for(routeProgress in routeProgressList) {

            val routeProgressInstance = JsonUtils.jsonToBean<ContractLandRouteProgress>(
                    routeProgress.progress, ContractLandRouteProgress::class.java)

            // A single row whose progress JSON decodes to null aborts the calculation before
            // targets are cleared, so the previous progress stays as it was.
            if(routeProgressInstance != null) {
                routeProgressInstanceList.add(routeProgressInstance)
            } else {
                //不完整的航线
                return
            }
        }

        // 创建地块进度对象
        val landProgress = ILand.progress[land.guid]

        // From here targets is rebuilt in place, one Target per reference line, in reference-line
        // order.
        landProgress.targets.clear()

        for(i in 0 until refLineCount) {
            var processRefLineCount = 0

            for(j in 0 until processedRouteCount) {
                // Every row must hold at least refLineCount targets, each with a first item. A
                // shorter row throws, and loadProgress then restores the copied targets and
                // percent. For example, values 0, 2 and 0 across three rows flag the line, while
                // 0, 0 and 0 leave it at 0.
                if(routeProgressInstanceList[j].targets[i].items[0] > 0) {
                    processRefLineCount++
                }
            }

            // The count acts only as a flag: any number of rows touching the line collapses to 1.
            if(processRefLineCount > 0) {
                processRefLineCount = 1
            }

            val target = ContractLandRouteProgress.Target()
            target.items.add(processRefLineCount)
            landProgress.targets.add(target)
        }

        // Projects coordinates onto a local plane around the first point of the first ring in
        // land.points, so JTS can buffer and measure in plane coordinates. A land with no points
        // throws here.
        val factory = SimpleProjection(land.points[0].points[0].latitude, land.points[0].points[0].longitude)

        val refLineStrings = ArrayList<LineString>()

        for(i in 0 until refLineCount) {
            val refLine: IRefLine = land.refLine[i]
            val lineString = RouteGeometryUtil.toLineString(factory, refLine.points)

            // Lines that RouteGeometryUtil cannot turn into a LineString are left out of both the
            // total and the completed area.
            if(lineString != null) {
                refLineStrings.add(lineString)
            }
        }

        val sprayArea = if(refLineStrings.size > 0) {
            val mLineString = MultiLineString(refLineStrings.toTypedArray(), RouteGeometryUtil.getGeometryFactory())
            val bufferParameters = BufferParameters()
            bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE)
            bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE)
            bufferParameters.setMitreLimit(land.sprayWidth / 2.0)
            // Square caps extend each strip half a width past both line ends. union() merges
            // overlapping strips so that shared ground is counted once.
            BufferOp.bufferOp(mLineString, land.sprayWidth / 2.0, bufferParameters).union().area
        } else {
            0.0
        }

        // targets is empty only when the land has no reference lines, because one Target per line
        // was added above.
        val workingArea = if(landProgress.targets.isNotEmpty()) {
            // 进度信息可用时,使用进度信息

            val completedRefLineStrings = ArrayList<LineString>()

            for (i in 0 until landProgress.targets.size) {
                val processRefLineCount = landProgress.targets[i].items[0]

                // Only lines flagged 1 add to the numerator; the index check keeps targets and
                // refLine aligned.
                if(i < land.refLine.size && processRefLineCount == 1) {

                    val refLine: IRefLine = land.refLine[i]
                    val lineString = RouteGeometryUtil.toLineString(factory, refLine.points)

                    if(lineString != null) {
                        completedRefLineStrings.add(lineString)
                    }
                }
            }

            if(completedRefLineStrings.size > 0) {
                val mLineString = MultiLineString(completedRefLineStrings.toTypedArray(), RouteGeometryUtil.getGeometryFactory())
                val bufferParameters = BufferParameters()
                bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE)
                bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE)
                bufferParameters.setMitreLimit(land.sprayWidth / 2.0)
                BufferOp.bufferOp(mLineString, land.sprayWidth / 2.0, bufferParameters).union().area
            } else {
                0.0
            }
        } else {
            0.0
        }

        // A zero total area gives 0 instead of dividing by zero. With a total of 200 and a flagged
        // area of 50 the value is 0.25. The flagged lines are a subset of all lines, so the ratio
        // stays between 0 and 1, and the clamp to 0..100 leaves it unchanged.
        val percent = if(sprayArea != 0.0) workingArea / sprayArea else 0.0
        landProgress.percent = java.lang.Math.min(java.lang.Math.max(percent, 0.0), 100.0)
    }

    // Uses the same merge and area ratio as the standard calculation but indexes by
    // land.vectorSection. Every stored row therefore needs a target for each vector section.
    private fun calculateVectorPercent(land: ILand, routeProgressList: List<ContractLandRouteProgressData>)
    {
        val refLineCount = land.vectorSection.size
        val processedRouteCount = routeProgressList.size

        val routeProgressInstanceList = ArrayList<ContractLandRouteProgress>()

        for(routeProgress in routeProgressList) {

            val routeProgressInstance = JsonUtils.jsonToBean<ContractLandRouteProgress>(
                    routeProgress.progress, ContractLandRouteProgress::class.java)

            if(routeProgressInstance != null) {
                routeProgressInstanceList.add(routeProgressInstance)
            } else {
                //不完整的航线
                return
            }
        }

        // 创建地块进度对象
        val landProgress = ILand.progress[land.guid]

        landProgress.targets.clear()

        for(i in 0 until refLineCount) {
            var processRefLineCount = 0

            for(j in 0 until processedRouteCount) {
                // Any row with a positive first item marks the section. This relies on every row
                // listing at least as many targets as the land has sections.
                if(routeProgressInstanceList[j].targets[i].items[0] > 0) {
                    processRefLineCount++
                }
            }

            if(processRefLineCount > 0) {
                processRefLineCount = 1
            }

            val target = ContractLandRouteProgress.Target()
            target.items.add(processRefLineCount)
            landProgress.targets.add(target)
        }

        val factory = SimpleProjection(land.points[0].points[0].latitude, land.points[0].points[0].longitude)

        val refLineStrings = ArrayList<LineString>()

        for(i in 0 until refLineCount) {
            val vectorSection: IVectorSection = land.vectorSection[i]
            val lineString = RouteGeometryUtil.toLineString(factory, vectorSection.points)

            if(lineString != null) {
                refLineStrings.add(lineString)
            }
        }

        val sprayArea = if(refLineStrings.size > 0) {
            val mLineString = MultiLineString(refLineStrings.toTypedArray(), RouteGeometryUtil.getGeometryFactory())
            val bufferParameters = BufferParameters()
            bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE)
            bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE)
            bufferParameters.setMitreLimit(land.sprayWidth / 2.0)
            // This takes the buffer's area, and the completed value below does the same. The
            // percent for vector lands is therefore a ratio of covered areas.
            BufferOp.bufferOp(mLineString, land.sprayWidth / 2.0, bufferParameters).union().area
        } else {
            0.0
        }

        val workingArea = if(landProgress.targets.isNotEmpty()) {
            // 进度信息可用时,使用进度信息

            val completedRefLineStrings = ArrayList<LineString>()

            for (i in 0 until landProgress.targets.size) {
                val processRefLineCount = landProgress.targets[i].items[0]

                if(i < land.vectorSection.size && processRefLineCount == 1) {

                    val vectorSection: IVectorSection = land.vectorSection[i]
                    val lineString = RouteGeometryUtil.toLineString(factory, vectorSection.points)

                    if(lineString != null) {
                        completedRefLineStrings.add(lineString)
                    }
                }
            }

            if(completedRefLineStrings.size > 0) {
                val mLineString = MultiLineString(completedRefLineStrings.toTypedArray(), RouteGeometryUtil.getGeometryFactory())
                val bufferParameters = BufferParameters()
                bufferParameters.setEndCapStyle(BufferParameters.CAP_SQUARE)
                bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE)
                bufferParameters.setMitreLimit(land.sprayWidth / 2.0)
                BufferOp.bufferOp(mLineString, land.sprayWidth / 2.0, bufferParameters).union().area
            } else {
                0.0
            }
        } else {
            0.0
        }

        // Same 0.0 fallback for an empty total area and the same clamp as the standard
        // calculation.
        val percent = if(sprayArea != 0.0) workingArea / sprayArea else 0.0
        landProgress.percent = java.lang.Math.min(java.lang.Math.max(percent, 0.0), 100.0)
    }

    // For spiral lands no geometry is used: each spiral point is one target, and percent is the
    // share of points flagged by any row in the window.
    private fun calculateSpiralPercent(land: ILand, routeProgressList: List<ContractLandRouteProgressData>)
    {
        val refLineCount = land.spiralPoints.size
        val processedRouteCount = routeProgressList.size

        val routeProgressInstanceList = ArrayList<ContractLandRouteProgress>()

        for(routeProgress in routeProgressList) {

            val routeProgressInstance = JsonUtils.jsonToBean<ContractLandRouteProgress>(
                    routeProgress.progress, ContractLandRouteProgress::class.java)

            if(routeProgressInstance != null) {
                routeProgressInstanceList.add(routeProgressInstance)
            } else {
                //不完整的航线
                return
            }
        }

        // 创建地块进度对象
        val landProgress = ILand.progress[land.guid]

        landProgress.targets.clear()

        // Running total of flagged spiral points, which becomes the numerator of the ratio below.
        var proccessCount = 0.0

        for(i in 0 until refLineCount) {
            var processRefLineCount = 0

            for(j in 0 until processedRouteCount) {
                if(routeProgressInstanceList[j].targets[i].items[0] > 0) {
                    processRefLineCount++
                }
            }

            if(processRefLineCount > 0) {
                processRefLineCount = 1
            }

            proccessCount += processRefLineCount.toDouble()

            val target = ContractLandRouteProgress.Target()
            target.items.add(processRefLineCount)
            landProgress.targets.add(target)
        }

        // With 12 spiral points of which 3 are flagged, the value is 3 / 12 = 0.25; a land with no
        // spiral points gives 0.
        landProgress.percent = java.lang.Math.min(java.lang.Math.max(if(refLineCount != 0) proccessCount / refLineCount.toDouble() else 0.0, 0.0), 100.0)
    }

    // Entry point used while flying: a null route is ignored, and the route's landType picks the
    // updater. Exceptions from an updater are printed and swallowed, so the caller never sees a
    // failed update.
    fun updateLandProgress(uav: Uav, route: Route<*>?)
    {
        if(route == null) {
            return
        }

        try {
            // 1: standard, 2: spiral, 3: vector
            when(route.landType) {
                ILand.LAND_STANDARD -> updateStandardLandProgress(uav, route)
                ILand.LAND_SPIRAL -> updateSpiralLandProgress(uav, route)
                ILand.LAND_VECTOR -> updateVectorLandProgress(uav, route)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Marks reference lines of a standard land as done, from the first waypoint of the route (or
    // of the current section) up to the UAV's current waypoint. It then inserts the result as a
    // progress row and copies the flags into ILand.progress. This method only ever sets flags to
    // 1, never to 0.
    private fun updateStandardLandProgress(uav: Uav, route: Route<*>?)
    {
        if(route == null) {
            return
        }

        if(route.landType != ILand.LAND_STANDARD) {
            return
        }

        val currentPoint = uav.taskData.currentPoint

        // Indexes past the last waypoint are ignored. A negative index passes this check but gives
        // an empty range in the single-land loop below.
        if(currentPoint > route.wayPoints.size - 1) {
            return
        }

        val landProgressDao = PrivateDB.getDatabase().contractLandRouteProgressDao()

        val multipleLands = route.multiLand
        val routeSection = RouteUtil.getRouteSectionByWayPointIndex(route, currentPoint)

        // On a multi-land route, the section found for the current waypoint names the land being
        // sprayed; without a section there is no land to credit the progress to.
        if(multipleLands && routeSection == null) {
            return
        }

        Log.d("DEBUG", "==== Update Land Progress ====")

        if(multipleLands) {
            Log.d("DEBUG", "Multi-Lands: ${route.sections.size}")
            Log.d("DEBUG", "Section: ${routeSection}")
        }

        // 合同ID
        val contractGuid = route.contractUid

        // 地块ID
        var currentLandGuid = route.landUid

        if(multipleLands) {
            currentLandGuid = routeSection!!.landGuid
        }

        if(currentLandGuid == null) {
            return
        }

        // 获取当前地块实例
        val currentLand = ContractManager.getCacheLand(currentLandGuid)

        if(currentLand != null) {
            Log.d("DEBUG", "Contract    : ${contractGuid}")
            Log.d("DEBUG", "Current Land: ${currentLandGuid}")

            // 获取已保存的进度
            val progressString = landProgressDao.query(currentLand.guid, currentLand.contractUid, route.guid)?.progress
            // Any row already stored for the same land, contract and route guid is continued. If
            // none exists, or its JSON fails to decode or decodes to null, blank progress is used
            // instead.
            var progressInstance = ContractLandRouteProgress()

            if(progressString != null) {
                try {
                    progressInstance = JsonUtils.jsonToBean<ContractLandRouteProgress>(progressString, ContractLandRouteProgress::class.java)!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.d("DEBUG", "Land Progress(Before): ${progressInstance}")

            val stopWatch = Stopwatch()
            stopWatch.start()

            if(currentLand.refLine.isEmpty()) {
                Log.d("DEBUG", "RefLine is empty")
                return
            }

            val processedTargets = progressInstance.targets

            // Blank progress gets one Target with a single 0 item per reference line, so ref_index
            // values can be written straight into it.
            if(processedTargets.isEmpty()) {
                for (i in currentLand.refLine) {
                    val target = ContractLandRouteProgress.Target()
                    target.items.add(0)
                    processedTargets.add(target)
                }
            }

            if(multipleLands) {
                // Only waypoints of the current section are walked. For a section starting at
                // waypoint 10 with 5 waypoints and a currentPoint of 12, waypoints 10 to 12 are
                // visited.
                if(currentPoint >= routeSection!!.indexOfWayPoint) {

                    val start = routeSection.indexOfWayPoint
                    val end = if(currentPoint <= routeSection.indexOfWayPoint + routeSection.wayPointCount - 1) {
                        currentPoint
                    } else {
                        routeSection.indexOfWayPoint + routeSection.wayPointCount
                    }

                    Log.d("DEBUG", "start=$start, end=$end")

                    for (i in start..end) {
                        val wayPoint = route.wayPoints[i]

                        val refIndex = wayPoint.ref_index

                        // Waypoints whose ref_index is -1 or past the end of the target list are
                        // skipped.
                        if (refIndex > -1 && refIndex < processedTargets.size) {
                            processedTargets[refIndex].items[0] = 1
                        }
                    }
                }

            } else {
                // A single-land route is replayed from its first waypoint on every call, so the
                // outcome does not depend on whether earlier calls happened.
                for (i in 0..currentPoint) {
                    val wayPoint = route.wayPoints[i]

                    val refIndex = wayPoint.ref_index

                    if (refIndex > -1 && refIndex < processedTargets.size) {
                        processedTargets[refIndex].items[0] = 1
                    }
                }
            }

            // The UAV position and waypoint index are saved with the flags.
            progressInstance.latitude = uav.fcData.latitude
            progressInstance.longitude = uav.fcData.longitude
            progressInstance.current_point = currentPoint

            Log.d("DEBUG", "Land Progress(After): ${progressInstance}")

            // Each call writes a row with id 0. loadProgress later ORs every row in its window, so
            // rows that repeat earlier flags do not change its result.
            landProgressDao.insert(ContractLandRouteProgressData(
                0,
                contractGuid,
                currentLandGuid,
                currentLand.type,
                currentLand.landRevison,
                route.guid, // 航线ID
                OperationGlobal.user.guid,
                uav.sn,
                route.createAt,
                route.updateAt,
                JsonUtils.gson.toJson(progressInstance)
            ))

            Log.d("DEBUG", "------------- UPDATELANDPROGRESS ----------------")

            val landProgress = ILand.progress[currentLandGuid]

            // The in-memory entry is touched only when its target count matches, such as an entry
            // built by loadProgress for this land. Flags are raised to 1 but never cleared, and
            // percent is left for the next loadProgress.
            if(landProgress.targets.size == progressInstance.targets.size) {
                for (i in 0 until landProgress.targets.size) {
                    val processedTarget = progressInstance.targets[i].items
                    val landProgressTarget = landProgress.targets[i].items
                    if(processedTarget.isNotEmpty() && landProgressTarget.isNotEmpty() && processedTarget.first() > 0) {
                        landProgressTarget[0] = 1
                    }
                }
            }

            println(landProgress)
        }

    }

    // Vector counterpart of the standard updater, keyed by land.vectorSection. Here the waypoints
    // are always walked from index 0, even on multi-land routes.
    private fun updateVectorLandProgress(uav: Uav, route: Route<*>?)
    {
        if(route == null) {
            return
        }

        if(route.landType != ILand.LAND_VECTOR) {
            return
        }

        val currentPoint = uav.taskData.currentPoint

        if(currentPoint > route.wayPoints.size - 1) {
            return
        }

        val landProgressDao = PrivateDB.getDatabase().contractLandRouteProgressDao()

        val multipleLands = route.multiLand
        val routeSection = RouteUtil.getRouteSectionByWayPointIndex(route, currentPoint)

        if(multipleLands && routeSection == null) {
            return
        }

        Log.d("DEBUG", "section=${routeSection}")

        // 合同ID
        val contractGuid = route.contractUid

        // 地块ID
        var currentLandGuid = route.landUid

        if(multipleLands) {
            currentLandGuid = routeSection!!.landGuid
        }

        if(currentLandGuid != null) {
            val currentLand = ContractManager.getCacheLand(currentLandGuid!!)

            if(currentLand != null) {
                val progressString = landProgressDao.query(currentLand.guid, currentLand.contractUid, route.guid)?.progress

                // A missing row gives blank progress, while a stored row that decodes to null ends
                // the call through the elvis return without writing anything.
                val progressInstance = if(progressString == null) ContractLandRouteProgress() else JsonUtils.jsonToBean<ContractLandRouteProgress>(progressString, ContractLandRouteProgress::class.java)
                    ?: return

                val stopWatch = Stopwatch()
                stopWatch.start()

                if(currentLand.vectorSection.isEmpty()) {
                    return
                }

                val processedTargets = progressInstance.targets

                if(processedTargets.isEmpty()) {
                    for (i in currentLand.vectorSection) {
                        val target = ContractLandRouteProgress.Target()
                        target.items.add(0)
                        processedTargets.add(target)
                    }
                }

                if(currentPoint >= 0) {
                    for (i in 0..currentPoint) {
                        val wayPoint = route.wayPoints[i]

                        val refIndex = wayPoint.ref_index

                        // A section counts as finished only once the route leaves it: the next
                        // waypoint must carry a different ref_index, or this must be the route's
                        // last waypoint. For ref_index values 0, 0, 1, 1 and a currentPoint of 2,
                        // section 0 is flagged at waypoint 1 while section 1 stays open.
                        if (refIndex > -1 && refIndex < currentLand.vectorSection.size) {
                            if(i + 1 < route.wayPoints.size) {
                                if(route.wayPoints[i + 1].ref_index != refIndex) {
                                    processedTargets[refIndex].items[0] = 1
                                }
                            } else if(i == route.wayPoints.size - 1) {
                                processedTargets[refIndex].items[0] = 1
                            }
                        }
                    }
                }

                progressInstance.latitude = uav.fcData.latitude
                progressInstance.longitude = uav.fcData.longitude
                progressInstance.current_point = currentPoint

                landProgressDao.insert(ContractLandRouteProgressData(
                    0,
                    contractGuid,
                    currentLandGuid!!,
                    currentLand.type,
                    currentLand.landRevison,
                    route.guid, // 航线ID
                    OperationGlobal.user.guid,
                    uav.sn,
                    route.createAt,
                    route.updateAt,
                    JsonUtils.gson.toJson(progressInstance)
                ))

                Log.d("DEBUG", "Update Progress to DB")

                val landProgress = ILand.progress[currentLandGuid!!]

                // Same matching-size rule as in the standard updater: flags are only raised, never
                // cleared.
                if(landProgress.targets.size == progressInstance.targets.size) {
                    for (i in 0 until landProgress.targets.size) {
                        val processedTarget = progressInstance.targets[i].items
                        val landProgressTarget = landProgress.targets[i].items
                        if(processedTarget.isNotEmpty() && landProgressTarget.isNotEmpty() && processedTarget.first() > 0) {
                            landProgressTarget[0] = 1
                        }
                    }
                }

                println(landProgress)
            }
        }
    }

    // Spiral counterpart of the other updaters. It flags spiral points passed up to the waypoint
    // before the task's current index and counts only waypoints of type WayPoint.TYPE_SPIRAL.
    private fun updateSpiralLandProgress(uav: Uav, route: Route<*>?)
    {
        if(route == null) {
            return
        }

        if(route.landType != ILand.LAND_SPIRAL) {
            return
        }

        // One less than the task's waypoint index, so the waypoint at the task's own index is not
        // yet counted. With an index of 5, waypoints 0 to 4 are checked; an index of 0 gives -1
        // and returns.
        val currentPoint = uav.taskData.currentPoint - 1

        if(currentPoint < 0 || currentPoint >= route.wayPoints.size) {
            return
        }

        val landProgressDao = PrivateDB.getDatabase().contractLandRouteProgressDao()

        val multipleLands = route.multiLand

        val routeSection = RouteUtil.getRouteSectionByWayPointIndex(route, currentPoint)

        if(multipleLands && routeSection == null) {
            return
        }

        // 合同ID
        val contractGuid = route.contractUid

        // 地块ID
        var currentLandGuid = route.landUid

        if(multipleLands) {
            currentLandGuid = routeSection!!.landGuid
        }

        if(currentLandGuid != null) {
            val currentLand = ContractManager.getCacheLand(currentLandGuid)

            if(currentLand != null) {

                Log.d("RouteProgress", "land=${currentLand.name}")

                val progressString = landProgressDao.query(currentLand.guid, currentLand.contractUid, route.guid)?.progress

                val progressInstance = if(progressString == null) ContractLandRouteProgress() else JsonUtils.jsonToBean<ContractLandRouteProgress>(progressString, ContractLandRouteProgress::class.java)
                        ?: return

                val stopWatch = Stopwatch()
                stopWatch.start()

                if(currentLand.spiralPoints.isEmpty()) {
                    return
                }

                val processedTargets = progressInstance.targets

                if(processedTargets.isEmpty()) {
                    for (i in currentLand.spiralPoints) {
                        val target = ContractLandRouteProgress.Target()
                        target.items.add(0)
                        processedTargets.add(target)
                    }
                }

                if(currentPoint >= 0) {
                    for (i in 0..currentPoint) {
                        val wayPoint = route.wayPoints[i]

                        // Waypoints of other types carry no spiral progress and are passed over.
                        if(wayPoint.type == WayPoint.TYPE_SPIRAL) {
                            val refIndex = wayPoint.ref_index
                            Log.d("RouteProgress", wayPoint.toString())

                            if (refIndex > -1 && refIndex < currentLand.spiralPoints.size) {
                                processedTargets[refIndex].items[0] = 1
                            }
                        }
                    }
                }

                // Builds a space-separated list of the flagged indexes for the log only, e.g. "0 2
                // 3 ".
                val sb = StringBuilder()

                for ((index, target) in processedTargets.withIndex()) {
                    if(target.items[0] == 1) {
                        sb.append(index).append(" ")
                    }
                }

                Log.d("RouteProgress", "taskindex=${uav.taskData.currentPoint}, currentPoint=$currentPoint, completed=$sb")

                progressInstance.latitude = uav.fcData.latitude
                progressInstance.longitude = uav.fcData.longitude
                // Unlike the standard and vector updaters, this stores the unadjusted task index
                // rather than the one used for the loop.
                progressInstance.current_point = uav.taskData.currentPoint

                landProgressDao.insert(ContractLandRouteProgressData(
                    0,
                    contractGuid,
                    currentLandGuid!!,
                    currentLand.type,
                    currentLand.landRevison,
                    route.guid, // 航线ID
                    OperationGlobal.user.guid,
                    uav.sn,
                    route.createAt,
                    route.updateAt,
                    JsonUtils.gson.toJson(progressInstance)
                ))

                // Same matching-size rule as the other updaters; percent is left for the next
                // loadProgress.
                val landProgress = ILand.progress[currentLandGuid]

                if(landProgress.targets.size == progressInstance.targets.size) {
                    for (i in 0 until landProgress.targets.size) {
                        val processedTarget = progressInstance.targets[i].items
                        val landProgressTarget = landProgress.targets[i].items
                        if(processedTarget.isNotEmpty() && landProgressTarget.isNotEmpty() && processedTarget.first() > 0) {
                            landProgressTarget[0] = 1
                        }
                    }
                }

                println(landProgress)
            }
        }
    }
}
