/*
 * Hosts the land-survey screen. A four-way radio group chooses which survey child fragment fills
 * the content area: boundary, obstacle, no-spray or marker. Keyboard left/right actions cycle
 * through that choice. The host activity supplies mapping, record and keyboard delegates plus a
 * MappingManager holding the current land, and every action does nothing when these are absent.
 * Split lines on the first bound become numbered SplitRegions by projecting lat/lng to a local
 * plane and overlaying with JTS. Route generation validates the land, then builds reference lines
 * for the whole bound or region by region, reporting progress in a loading dialog.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProviders
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.algorithm.path.GeometryUtil
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IKeyboardDelegate
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.LandSplitWarming
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.mapping.exception.BarrierBoundaryNotCloseException
import com.ralranix.agri.mapping.mapping.exception.BoundaryIntersectionException
import com.ralranix.agri.mapping.mapping.exception.BoundaryNotCloseException
import com.ralranix.agri.mapping.mapping.exception.IllegalLandArgumentsException
import com.ralranix.agri.mapping.mapping.exception.UnsprayBoundaryNotCloseException
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.model.SplitLine
import com.ralranix.agri.mapping.model.SplitRegion
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.path.PathBuilder
import com.ralranix.agri.mapping.path.PathRouteImpl
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.dialog.MenuDialogFragment
import com.ralranix.agri.mapping.ui.viewmodel.LandViewModel
import com.ralranix.agri.mapping.utils.LandFactory
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper
import kotlin.math.abs

/**
 * 测土地块管理
 *
 */
class LandStandardFragment : BaseFragment() {

    /**
     * Bound from the layout in initView; the group's checked id decides which survey child
     * fragment is shown.
     */
    private lateinit var workZoneRg: RadioGroup
    private lateinit var workZoneBoundRb: RadioButton
    private lateinit var workZoneObstacleRb: RadioButton
    private lateinit var workZoneNoSprayRb: RadioButton
    private lateinit var workZoneMarkerRb: RadioButton

    /**
     * Scoped to this fragment through ViewModelProviders.of(this).
     */
    private lateinit var landViewModel: LandViewModel

    /**
     * All three come from the host activity through a safe cast, so each is null when the activity
     * lacks that interface, and every call made through it then does nothing.
     */
    private var mappingDelegate: IMappingDelegate? = null
    private var recordDelegate: IRecordDelegate? = null
    private var keyboardDelegate: IKeyboardDelegate? = null

    /**
     * Shared land state read by the menu, split and route actions. It is null when there is no
     * mapping delegate, and those actions then do nothing because each runs inside
     * mappingManager?.let.
     */
    private var mappingManager: MappingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        landViewModel = ViewModelProviders.of(this).get(LandViewModel::class.java)
        mappingDelegate = activity as? IMappingDelegate
        recordDelegate = activity as? IRecordDelegate
        // Must follow the mappingDelegate assignment, since the manager is fetched from it.
        mappingManager = mappingDelegate?.getMappingManager()
        keyboardDelegate = activity as? IKeyboardDelegate
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_stander_land
    }

    /**
     * Starts on the boundary zone with SurveyBoundFragment placed without animation and the
     * matching record button background, then wires the keyboard actions to step through the four
     * zones.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        workZoneRg = container.findViewById(R.id.rg_round_route_work_zone)
        workZoneBoundRb = container.findViewById(R.id.rb_round_route_work_zone_boundary)
        workZoneObstacleRb = container.findViewById(R.id.rb_round_route_work_zone_barrie)
        workZoneNoSprayRb = container.findViewById(R.id.rb_round_route_work_zone_unspray)
        workZoneMarkerRb = container.findViewById(R.id.rb_round_route_work_zone_home)

        workZoneRg.check(R.id.rb_round_route_work_zone_boundary)
        getFragmentKit().replaceFragment(R.id.mapping_vg_stander_land_content, SurveyBoundFragment())
        recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_bound)

        // left keyboard behavior
        keyboardDelegate?.setLeftAction {
            // Steps backwards with wraparound; adding 4 before the modulo keeps the result
            // non-negative, so 0 becomes -1, then (-1 + 4) % 4 = 3, the marker zone.
            zoneIndex--
            zoneIndex = (zoneIndex + 4) % 4
            // Checking a button only changes the radio group; the change listener from
            // initListener then updates zoneIndex, the record button and the child fragment.
            when (zoneIndex) {
                0 -> workZoneRg.check(R.id.rb_round_route_work_zone_boundary)
                1 -> workZoneRg.check(R.id.rb_round_route_work_zone_barrie)
                2 -> workZoneRg.check(R.id.rb_round_route_work_zone_unspray)
                3 -> workZoneRg.check(R.id.rb_round_route_work_zone_home)
            }
        }
        // right keyboard behavior
        keyboardDelegate?.setRightAction {
            // Steps forward with wraparound, so 3 becomes 4, then 4 % 4 = 0, back to the boundary
            // zone.
            zoneIndex++
            zoneIndex %= 4
            when (zoneIndex) {
                0 -> workZoneRg.check(R.id.rb_round_route_work_zone_boundary)
                1 -> workZoneRg.check(R.id.rb_round_route_work_zone_barrie)
                2 -> workZoneRg.check(R.id.rb_round_route_work_zone_unspray)
                3 -> workZoneRg.check(R.id.rb_round_route_work_zone_home)
            }
        }
    }

    /**
     * Index of the checked zone in the order boundary 0, obstacle 1, no-spray 2, marker 3. The
     * keyboard actions read it and the check listener rewrites it, so both must keep this order.
     */
    private var zoneIndex: Int = 0

    /**
     * Registers the zone listener and hands the route generation, land split and land menu actions
     * to the delegates, which call back into this fragment when they choose.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // 监听工作分区的切换
        workZoneRg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Each branch does the same things: it records the index, sets the record button
                // background for the zone, and replaces the content area with a new child fragment
                // using the slow slide animations.
                R.id.rb_round_route_work_zone_boundary -> {
                    zoneIndex = 0
                    recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_bound)
                    getFragmentKit().replaceFragment(R.id.mapping_vg_stander_land_content,
                            SurveyBoundFragment(), R.anim.mapping_anim_slide_up_slow, R.anim.mapping_anim_slide_down_slow)
                }
                R.id.rb_round_route_work_zone_barrie -> {
                    zoneIndex = 1
                    recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_obstacle)
                    getFragmentKit().replaceFragment(R.id.mapping_vg_stander_land_content,
                            SurveyObstacleFragment(), R.anim.mapping_anim_slide_up_slow, R.anim.mapping_anim_slide_down_slow)
                }
                R.id.rb_round_route_work_zone_unspray -> {
                    zoneIndex = 2
                    recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_no_spray)
                    getFragmentKit().replaceFragment(R.id.mapping_vg_stander_land_content,
                            SurveyNoSprayFragment(), R.anim.mapping_anim_slide_up_slow, R.anim.mapping_anim_slide_down_slow)
                }
                R.id.rb_round_route_work_zone_home -> {
                    zoneIndex = 3
                    recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_marker)
                    getFragmentKit().replaceFragment(R.id.mapping_vg_stander_land_content,
                            SurveyMarkerFragment(), R.anim.mapping_anim_slide_up_slow, R.anim.mapping_anim_slide_down_slow)
                }
            }
        }

        mappingDelegate?.setRouteGenerationAction {
            generateRoute()
        }

        mappingDelegate?.setSplitLandAction {
            splitLand()
        }


        recordDelegate?.setLandMenuOpenAction {
            openLandMenu()
        }
    }

    /**
     * Builds a three-item menu (upload, rename, delete) for the current land. Nothing is shown
     * when there is no MappingManager.
     */
    private fun openLandMenu() {
        this.mappingManager?.let { temMappingManager ->
            val isSync = temMappingManager.landStatus == LandStatusEnum.SYNC
            // The upload item receives isSync negated as its boolean argument, so it differs when
            // the land status is SYNC.
            val menuDialogFragment = MenuDialogFragment()
            // 上传
            menuDialogFragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_upload, !isSync, uiHelper.getString(R.string.mapping_common_upload)))
            // 重命名
            menuDialogFragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_rename, uiHelper.getString(R.string.mapping_common_rename)))
            // 删除
            menuDialogFragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_delete, uiHelper.getString(R.string.mapping_common_delete)))
            // Clicks are dispatched by title text. Titles built with uiHelper.getString must
            // therefore equal the text getString returns for the same resources, or no branch
            // runs.
            menuDialogFragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                    val name = menuItem.title
                    when (name) {
                        // 上传
                        getString(R.string.mapping_common_upload) -> {
                            uploadLand(temMappingManager)
                        }
                        // 重命名
                        getString(R.string.mapping_common_rename) -> {
                            mappingDelegate?.renameMappingLand()
                        }
                        // 删除
                        getString(R.string.mapping_common_delete) -> {
                            // Deletion is keyed by the land's fieldGuid, not its name.
                            val fieldGuid = temMappingManager.surveyLand.fieldGuid
                            mappingDelegate?.deleteMappingLand(fieldGuid)
                        }
                    }
                }
            }

            // Shown through the parent fragment manager under the tag "custom land".
            menuDialogFragment.show(parentFragmentManager, "custom land")
        }
    }

    /**
     * Uploads only if the land has a bound, the first bound has 3 or more points, and at least one
     * reference line exists. Each failing check shows a toast naming the land and returns before
     * the delegate is called.
     */
    private fun uploadLand(temMappingManager: MappingManager) {
        val name = temMappingManager.surveyLand.name
        val bounds = temMappingManager.bounds
        if (bounds == null || bounds.isEmpty()) {
            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_none_bounds, name))
            return
        }
        // Only the first bound is checked; fewer than 3 points cannot enclose an area.
        if (bounds[0].points.size < 3) {
            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_less_bounds, name))
            return
        }
        val refLines = temMappingManager.refLines
        if (refLines == null || refLines.isEmpty()) {
            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_lack_reference_line, name))
            return
        }
        val fieldGuid = temMappingManager.surveyLand.fieldGuid
        mappingDelegate?.uploadMappingLand(fieldGuid)
    }


    /**
     * Rebuilds the first bound's split regions from its split lines, in list order. Until some
     * line yields pieces, each line cuts the bound shrunk by boundSafeDistance. Every later line
     * is tried against each current region with no shrink, and any region it cuts is replaced by
     * its pieces. Example: the first line cuts the bound into A and B, and the second crosses only
     * A into A1 and A2. The result is B, A1, A2, numbered 1, 2, 3.
     */
    private fun splitLand() {
        this.mappingManager?.let { temMappingManager ->
            val bounds = temMappingManager.bounds
            // An empty bound list ends the split with a NullPointerException rather than a toast.
            if (bounds.isEmpty()) {
                throw NullPointerException("bounds is empty")
            }
            val bound = bounds[0]
            val boundSafeDistance = temMappingManager.landExtend.boundSafeDistance
            val splitRegions = bound.extends.splitRegions
            // Old regions are cleared first, so the list is rebuilt from scratch on each call.
            splitRegions.clear()
            val tmpList = mutableListOf<SplitRegion>()
            bound.extends.splitLines.forEach {
                if (tmpList.isNotEmpty()) {
                    val rtList = mutableListOf<SplitRegion>()
                    val ctList = mutableListOf<SplitRegion>()
                    // Regions that yield no pieces for this line stay in tmpList unchanged.
                    tmpList.forEach { sl ->
                        val sps = splitRegion(it, sl.points, 0.0)
                        if (sps.isNotEmpty()) {
                            ctList.addAll(sps)
                            rtList.add(sl)
                        }
                    }
                    // Removal and addition wait until the loop ends, so tmpList is not changed
                    // while it is iterated; new pieces go to the end.
                    tmpList.removeAll(rtList)
                    tmpList.addAll(ctList)
                } else {
                    // Shadows the outer splitRegions and holds only the pieces of the bound cut by
                    // the current line.
                    val splitRegions = splitRegion(it, bound.points, boundSafeDistance)
                    if (splitRegions.isNotEmpty()) {
                        tmpList.addAll(splitRegions)
                    }
                }
            }
            // Ids are 1-based and follow tmpList order.
            var id = 1L
            tmpList.forEach {
                it.id = id
                splitRegions.add(it)
                id++
            }
            // Flagged split lines are removed only after regions were built from all lines; the
            // manager's reference lines are cleared afterwards.
            checkIllegalSplitLine()
            temMappingManager.clearRefLine()
        }
    }

    /**
     * Turns one bound outline and one split line into SplitRegions in lat/lng. Both are projected
     * to a plane centred on the bound's first point, and the polygon is shrunk inward when
     * boundSafeDistance is non-negligible. Each sub-geometry that GeometryUtil.overlaySnapRounded
     * returns becomes a candidate. The result is empty when the line has fewer than 2 points or
     * the bound fewer than 3.
     */
    private fun splitRegion(splitLine: SplitLine, bounds: List<ILatLng>, boundSafeDistance: Double): List<SplitRegion> {
        val splitRegions = mutableListOf<SplitRegion>()
        if (splitLine.points.size < 2) return splitRegions
        if (bounds.size < 3) return splitRegions
        val geometryFactory = JtsHelper.getGeometryFactory()
        // getBoundary must use this same projection to map pieces back to lat/lng.
        val origin = bounds[0]
        val projection = SimpleProjection(origin)
        // One extra slot holds a copy of the first coordinate, closing the ring as JTS polygons
        // require.
        val coordinateList = arrayOfNulls< Coordinate?>(bounds.size + 1)
        val size = bounds.size
        for (index in 0 until size) {
            val point = projection.GeoPoint2Point(bounds[index])!!
            coordinateList[index] = Coordinate(point.x, point.y)
        }
        coordinateList[bounds.size] = coordinateList[0]
        val polygon: Polygon = geometryFactory.createPolygon(coordinateList)
        val coordinateList2 = arrayOfNulls<Coordinate?>(splitLine.points.size)
        val lineSize = splitLine.points.size
        for (index in 0 until lineSize) {
            val point = projection.GeoPoint2Point(splitLine.points[index])!!
            coordinateList2[index] = Coordinate(point.x, point.y)
        }
        var geometry: Geometry? = polygon
        // Magnitudes below 1.0E-5 skip the buffer, so a zero safe distance leaves the polygon
        // unchanged. The distance is negated, so a positive value shrinks the area.
        val absDistance = abs(boundSafeDistance)
        if (absDistance >= 1.0E-5) {
            geometry = com.ralranix.agri.algorithm.path.GeometryUtil.buffer(geometry, -boundSafeDistance)
        }

        val overlaySnapRounded = GeometryUtil.overlaySnapRounded(geometry, geometryFactory.createLineString(coordinateList2))
        val numGeometries = overlaySnapRounded.getNumGeometries()
        kit.log("TAG", "numGeometries=$numGeometries")
        for (index in 0 until numGeometries) {
            // A piece is kept only if, after shrinking it by 0.8 with GeometryUtil.buffer, it
            // still lies inside the unshrunk polygon; the test uses polygon, not the buffered
            // geometry.
            val geometryN = overlaySnapRounded.getGeometryN(index)

            // 去除锯齿线段状的区域
            if (polygon.contains(com.ralranix.agri.algorithm.path.GeometryUtil.buffer(geometryN, -0.8))) {
                kit.log("TAG", "geometryN=${geometryN.toText()}")
                val boundary = getBoundary(geometryN, projection)
                if (boundary.isNotEmpty()) {
                    val splitRegion = SplitRegion()
                    splitRegion.points.addAll(boundary)
                    // 计算面积
                    val boundaryAreaSize = MapUtils.getBoundaryAreaSize(boundary)
                    splitRegion.areaSize = boundaryAreaSize
                    // The direction line uses the first two boundary points.
                    if (boundary.size >= 3) {
                        splitRegion.directLine = SplitRegion.DirectLine(boundary[0], boundary[1])
                    }
                    // Pieces whose areaSize, from MapUtils.getBoundaryAreaSize on the lat/lng
                    // boundary, is 5 or less are discarded.
                    if (splitRegion.areaSize > 5) {
                        splitRegions.add(splitRegion)
                    }
                }
            }
        }
        return splitRegions
    }

    /**
     * Maps a projected geometry's coordinates back to lat/lng and drops the last one, which
     * repeats the first in a closed JTS ring; a 5-coordinate ring gives 4 vertices. Null input or
     * fewer than 3 coordinates give an empty list.
     */
    private fun getBoundary(geometryN: Geometry?, projection: SimpleProjection): List<ILatLng> {
        val arrayList = ArrayList<ILatLng>()
        if (geometryN == null) {
            return arrayList
        }
        val coordinates = geometryN.coordinates
        if (coordinates.size < 3) {
            return arrayList
        }
        for (coordinate in coordinates) {
            arrayList.add(projection.Point2GeoPoint(Point(coordinate.x, coordinate.y)))
        }
        arrayList.removeAt(arrayList.size - 1)
        return arrayList
    }

    /**
     * 检查分区线
     */
    private fun checkIllegalSplitLine() {
        // Removes those split lines of the first bound that LandSplitWarming flags for the current
        // land. It does nothing without a manager or a bound.
        this.mappingManager?.let { temMappingManager ->
            val surveyLand = temMappingManager.surveyLand
            val bounds = temMappingManager.bounds
            if (bounds.isEmpty()) return
            val splitLines = bounds[0].extends.splitLines
            val illegalSplitLines = mutableListOf<SplitLine>()

            // One instance is reused: surveyLand is set once, then setPoints swaps in each line
            // before isWarming is asked.
            val landSplitWarming = LandSplitWarming()
            landSplitWarming.surveyLand = surveyLand
            splitLines.forEach {
                landSplitWarming.setPoints(it.points)
                if (landSplitWarming.isWarming()) {
                    illegalSplitLines.add(it)
                }
            }
            // Removal is deferred to this second loop, so splitLines is not modified while it is
            // iterated.
            illegalSplitLines.forEach {
                splitLines.remove(it)
            }
        }
    }


    /**
     * 生成参考线
     */
    private fun generateRoute() {
        // Validates the land, shows a loading dialog, then builds reference lines. Without split
        // regions, one PathBuilder runs asynchronously for the whole land. With regions, one
        // builder is reconfigured for each region in turn and run on the disk I/O executor. All
        // regions' lines are then stored together.
        this.mappingManager?.let { temMappingManager ->
            // 校验土地数据是否合法
            try {
                // Any exception here ends generateRoute before the dialog appears; let is inline,
                // so each return leaves this method rather than only the lambda.
                LandFactory.checkLandLegal(temMappingManager.surveyLand)
            } catch (e: Exception) {
                // Each known validation exception gets its own message; any other exception gets
                // the generic failure text.
                when (e) {
                    is IllegalLandArgumentsException -> {
                        val message = getString(R.string.mapping_route_generation_error_illegal_param)
                        kit.showToast(message)
                        return
                    }
                    is BarrierBoundaryNotCloseException -> {
                        val message = getString(R.string.mapping_route_generation_error_barrier_boundary_not_close)
                        kit.showToast(message)
                        return
                    }
                    is BoundaryIntersectionException -> {
                        val message = getString(R.string.mapping_route_generation_error_boundary_intersection)
                        kit.showToast(message)
                        return
                    }
                    is BoundaryNotCloseException -> {
                        val message = getString(R.string.mapping_route_generation_error_boundary_not_close)
                        kit.showToast(message)
                        return
                    }
                    is UnsprayBoundaryNotCloseException -> {
                        val message = getString(R.string.mapping_route_generation_error_no_spray_boundary_not_close)
                        kit.showToast(message)
                        return
                    }
                    else -> {
                        val message = getString(R.string.mapping_route_generation_fail)
                        kit.showToast(message)
                        return
                    }
                }
            }

            // Dismissed by the success or failure callback in the whole-land case, and once after
            // all regions in the split case.
            val loadingDialog = Dialogs.loading(getString(R.string.mapping_route_generation_generating)).show(fragmentManager)

            // 1. 创建参考线生成实现类
            val pathRouteImpl = PathRouteImpl(temMappingManager.surveyLand)

            // 2. 使用参考线生成实现类构造参考线生成构造类
            val builder = PathBuilder(pathRouteImpl)

            // Only the first bound's split regions decide which path runs.
            val bounds = temMappingManager.surveyLand.bounds
            if (bounds.isEmpty()) {
                throw RuntimeException("bound not found")
            }

            val bound = bounds[0]
            val splitRegions = bound.extends.splitRegions
            if (splitRegions.isEmpty()) {
                // 无分区
                // 3. 开启参考线构造线程
                builder.callBack = object : PathBuilder.OnRouteGenerationCallback {
                    // Spray width adjustments are ignored on both paths.
                    override fun onSprayWidthAdjust(sprayWidth: Double) {
                    }

                    // Failure prints the stack trace, shows a toast and closes the dialog without
                    // touching the manager's reference lines.
                    override fun onGenerateRouteFail(e: Exception) {
                        e.printStackTrace()
                        kit.showToast(getString(R.string.mapping_route_generation_fail))
                        loadingDialog.dismiss()
                    }

                    override fun onGenerateRouteSuccess(refLines: List<SurveyLand.RefLine>) {
                        temMappingManager.setReferenceLine(refLines)
                        loadingDialog.dismiss()
                    }

                    // Only progress values 0, 10, 20, 30 and 70 change the message; any other
                    // value leaves the previous text.
                    override fun onProgressUpdate(progress: Int) {
                        when (progress) {
                            0 -> {
                                loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_checking_status))
                            }
                            10 -> {
                                loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_generating_buffer_boundary))
                            }
                            20 -> {
                                loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_recalculate_the_best_spray_width))
                            }
                            30 -> {
                                loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_generating_leg))
                            }
                            70 -> {
                                loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_barrier_avoidance))
                            }
                        }
                    }
                }
                builder.asyncGenerate()
            } else {
                // Generation runs on diskIO, while dialog and map updates are posted to
                // mainThread, because Android views must be touched on the main thread.
                val appExecutors = ServerRegistry.getInstance().appExecutors
                val executor = appExecutors.mainThread()
                appExecutors.diskIO().execute {
                    val refLineDataList = mutableListOf<SurveyLand.RefLine>()
                    splitRegions.forEach { splitRegion ->
                        splitRegion.refLines.clear()
                        builder.setBound(splitRegion.points)
                        // splitLand already cut regions from the bound shrunk by the safe
                        // distance, so each region is used as it is.
                        builder.setBoundSafeDistance(0.0)
                        // The direction comes from the region's directLine when set, else from its
                        // first two points; a region with fewer than 2 points would throw here.
                        val directLine = splitRegion.directLine
                        val points = mutableListOf<ILatLng>()
                        if (directLine != null) {
                            points.add(directLine.start)
                            points.add(directLine.end)
                        } else {
                            points.add(splitRegion.points[0])
                            points.add(splitRegion.points[1])
                        }
                        builder.setDirectLine(points)
                        builder.callBack = object : PathBuilder.OnRouteGenerationCallback {

                            override fun onSprayWidthAdjust(sprayWidth: Double) {
                            }

                            // A failed region only prints the error; the loop moves on and that
                            // region keeps no lines.
                            override fun onGenerateRouteFail(e: Exception) {
                                e.printStackTrace()
                            }

                            // Lines go both to the combined list for the manager and to the
                            // region's own list.
                            override fun onGenerateRouteSuccess(refLines: List<SurveyLand.RefLine>) {
                                refLineDataList.addAll(refLines)
                                val regionRefLines = splitRegion.refLines
                                regionRefLines.addAll(refLines)
                            }

                            override fun onProgressUpdate(progress: Int) {
                                // Same progress-to-message mapping as the whole-land case, posted
                                // to the main thread.
                                executor.execute {
                                    when (progress) {
                                        0 -> {
                                            loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_checking_status))
                                        }
                                        10 -> {
                                            loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_generating_buffer_boundary))
                                        }
                                        20 -> {
                                            loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_recalculate_the_best_spray_width))
                                        }
                                        30 -> {
                                            loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_generating_leg))
                                        }
                                        70 -> {
                                            loadingDialog.setMessage(getString(R.string.mapping_route_generation_progress_barrier_avoidance))
                                        }
                                    }
                                }
                            }
                        }
                        // Runs the builder on this background thread before the loop moves to the
                        // next region.
                        builder.syncGenerate()
                    }
                    // Called on the disk I/O thread with every region's lines combined in region
                    // order.
                    temMappingManager.setReferenceLine(refLineDataList)
                    // Closes the dialog and redraws the map on the main thread once all regions
                    // are done.
                    executor.execute {
                        loadingDialog.dismiss()
                        mappingDelegate?.getMap()?.invalidate()
                    }
                }
            }
        }
    }

}
