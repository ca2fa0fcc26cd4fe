/*
 * Shows a set of AI-recognized land parcels on the map, merges their outlines into one polygon and
 * saves the result as a new surveyed land. The host activity supplies the map and title through
 * delegate interfaces, and the caller fills the parcels with setLands. On start the merge overlay
 * is attached, the AI parcel overlay is hidden, and after a delay the camera fits all parcels and
 * mergeLand runs on a network executor. That step projects the parcels to planar coordinates,
 * merges them and stores the result in mergeLand for display. Saving asks for a name, then builds
 * and inserts survey records on a disk executor, and onStop restores the hidden overlay.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMapDelegate
import com.ralranix.agri.mapping.delegae.IMapHomeDelegate
import com.ralranix.agri.mapping.map.osm.overlay.AiTaskLandOverlay
import com.ralranix.agri.mapping.map.osm.overlay.LandMergeOverlay
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.BoundEnum
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.model.AiTaskLand
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.agri.mapping.utils.PolygonMergeHandler
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

class LandMergeFragment : BaseFragment() {
    /**
     * Filled by setLands; read on the main thread in onStart and on a worker thread in mergeLand.
     */
    val lands = ArrayList<AiTaskLand>()
    private lateinit var map: IMap
    private lateinit var landMergeOverlay: LandMergeOverlay
    /**
     * Stays null until a merge succeeds; the save button checks it before asking for a name.
     */
    private var mergeLand: AiTaskLand? = null
    private lateinit var mapDelegate: IMapDelegate
    private lateinit var mapHomeDelegate: IMapHomeDelegate
    /**
     * Passed unchanged to PolygonMergeHandler.merge together with the projected polygons.
     */
    private var distance = 8.0
    private lateinit var closeBtn: ImageButton
    private lateinit var saveLandBtn: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both casts throw ClassCastException unless the host activity implements both interfaces;
        // the map is fetched here so initView can build the overlay on it.
        mapDelegate = activity as IMapDelegate
        mapHomeDelegate = activity as IMapHomeDelegate
        map = mapDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_land_merge
    }

    override fun initView(inflater: LayoutInflater, rootView: View, savedInstanceState: Bundle?) {
        closeBtn = rootView.findViewById(R.id.mapping_btn_land_merge_close)
        saveLandBtn = rootView.findViewById(R.id.mapping_btn_merge_land_save)
        // The overlay is only built here; onStart attaches it to the map and onStop detaches it.
        landMergeOverlay = LandMergeOverlay(map)
        landMergeOverlay.setLands(lands)
        mapHomeDelegate.setTitle(getString(R.string.mapping_fragment_title_ai_land_merge))
    }

    override fun initListener(inflater: LayoutInflater, rootView: View, savedInstanceState: Bundle?) {
        closeBtn.setOnClickListener {
            fragmentKit.popFragment()
        }
        saveLandBtn.setOnClickListener {
            // A null value means the merge has not finished or has failed, so a failure toast is
            // shown instead.
            if (mergeLand != null) {
                val dialog = EditTextDialog()
                dialog.show(fragmentManager)
                dialog.hint = getString(R.string.mapping_ai_land_merge_hint_name_empty)
                dialog.setOnApplyListener(object :EditTextDialog.OnApplyListener{
                    override fun onApply(text: String) {
                        // An empty name is rejected with a toast and nothing is saved.
                        if (text.isEmpty()){
                            kit.showToast(getString(R.string.mapping_ai_land_merge_hint_name_empty))
                            return
                        }
                        // Safe to unwrap because no code sets mergeLand back to null after a
                        // successful merge.
                        val mLand = mergeLand!!
                        saveLand(mLand,text)
                    }

                })
            } else {
                kit.showToast(getString(R.string.mapping_ai_land_merge_fail))
            }
        }
    }

    private fun mergeLand() {
        val appExecutors = ServerRegistry.getInstance().appExecutors
        val dialog = Dialogs.loading(R.string.mapping_ai_land_merging_land)
            .show(fragmentManager)
        appExecutors.networkIO().execute {
            // With fewer than two parcels there is nothing to merge; the toast and dismiss must
            // run on the main thread because they touch the UI.
            if (lands.size < 2) {
                kit.runOnMainThread {
                    kit.showToast(getString(R.string.mapping_ai_land_merge_land_error_none_land))
                    // Dismissing only while the dialog is still added avoids acting on a dialog
                    // that has already gone.
                    if (dialog.isAdded) {
                        dialog.dismiss()
                    }
                }
                return@execute
            }
            // The first parcel's bounds centre becomes the projection origin for every parcel, and
            // this parcel also supplies the task fields, id and elevation of the merged land.
            val land = lands[0]
            // 计算边界地块的中心点
            land.points
            val boundsCenter = LatLngBounds.fromPoints(land.points).center
            val projection = SimpleProjection(boundsCenter)
            val geometryFactory = JtsHelper.getGeometryFactory()
            val allPolygons = ArrayList<Polygon>()
            for (l in lands) {
                val points = l.points
                // Parcels without points are skipped, so allPolygons can hold fewer polygons than
                // lands.
                if (points.isEmpty()) {
                    continue
                }
                allPolygons.add(
                    geometryFactory.createPolygon(latLngToCoors(projection, points))
                )
            }
            try {
                // Any exception from merging or converting back lands in the catch below and is
                // reported as a merge failure.
                val coordinates =
                    PolygonMergeHandler.merge(allPolygons, distance).coordinates
                val list = ArrayList<LatLng>()
                for (coordinate in coordinates) {
                    val geoPoint = projection.Point2GeoPoint(coordinate.x, coordinate.y)
                    val geoPointLatitude = geoPoint.latitude
                    val geoPointLongitude = geoPoint.longitude
                    list.add(LatLng(geoPointLatitude, geoPointLongitude))
                }
                // The three empty strings and the empty list are placeholders; the points and
                // obstacles are filled in below.
                mergeLand = AiTaskLand(
                    land.taskUuid,
                    land.taskName, land.recognitionType, "", "", "", land.id, land.elevation, mutableListOf()
                )
                // Copying to a local val gives a non-null value to work with, because mergeLand is
                // a mutable field.
                val mergeLand1 = mergeLand ?: return@execute
                mergeLand1.points.clear()
                mergeLand1.points.addAll(list)
                // Obstacles of every input parcel, including the first, are appended to the merged
                // land unchanged.
                for (l in lands) {
                    (mergeLand1.obstacle as MutableList<AiTaskLand.Obstacle>).addAll(l.obstacle)
                }
                // Overlay and map updates are posted to the main thread because this block runs on
                // the network executor.
                kit.runOnMainThread {
                    landMergeOverlay.setMergeLand(mergeLand)
                    map.invalidate()
                    if (dialog.isAdded) {
                        dialog.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                kit.runOnMainThread {
                    kit.showToast(getString(R.string.mapping_ai_land_merge_fail))
                    if (dialog.isAdded) {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    private fun latLngToCoors(
        mProjection: SimpleProjection,
        latlng: List<LatLng>
    ): Array<Coordinate> {
        // Empty input yields an empty array rather than a one-element ring.
        if (latlng.isEmpty()) {
            return arrayOf<Coordinate>()
        }
        // the extra last coordinate repeats the first one to close the ring
        return Array<Coordinate?>(latlng.size + 1) { i ->
            if (i == latlng.size) {
                // For three points i runs from 0 to 3, and at i == 3 latlng[0] is projected again,
                // giving a four-coordinate ring.
                val point = mProjection.GeoPoint2Point(latlng[0])
                Coordinate(point.x, point.y)
            } else {
                val point = mProjection.GeoPoint2Point(latlng[i])
                Coordinate(point.x, point.y)
            }
        }.requireNoNulls()
    }

    /**
     * Runs the conversion on the disk executor, then returns to the main thread to dismiss the
     * dialog, show success and leave the fragment.
     */
    private fun saveLand(aiLand: AiTaskLand, name: String) {
        val dialog =
            Dialogs.loading(R.string.mapping_ai_task_land_saving_land).show(fragmentManager)
        val appExecutors = ServerRegistry.getInstance().appExecutors
        appExecutors.diskIO().execute {
            createStanderLand(arrayListOf(aiLand),name)
            appExecutors.mainThread().execute {
                if (dialog.isAdded) {
                    dialog.dismiss()
                }
                kit.showToast(getString(R.string.mapping_ai_task_land_save_success))
                fragmentKit.popFragment()
            }
        }

    }

    /**
     * Turns each parcel with at least three points into a SurveyLand with one record bound plus
     * its obstacles, then inserts each as land data with INIT status.
     */
    private fun createStanderLand(aiTaskLands: ArrayList<AiTaskLand>, name: String) {
        val xagUser = AccountManager.getInstance().user
        val surveyLands = ArrayList<SurveyLand>()
        for (aiTaskLand in aiTaskLands) {
            val aiPoints = aiTaskLand.points
            if (aiPoints.size < 3) {
                continue
            }
            val surveyLand = SurveyLand.newInstance(
                name,
                xagUser.guid, LandEnum.STANDER, LandSourceEnum.AI
            )
            val elevation = aiTaskLand.elevation

            val points = aiTaskLand.points.map {
                val r = RecordPoint()
                r.base = null
                r.createAt = System.currentTimeMillis()
                r.createBy = xagUser.guid
                r.source = LandSourceEnum.AI.type
                // All boundary points share the parcel's single elevation.
                r.altitude = elevation
                r.latitude = it.latitude
                r.longitude = it.longitude
                r.alt_type = AltTypeEnum.REALITY.getType()
                // Altitude counts as valid only above 0.001, so an elevation of 0.0 is marked
                // invalid.
                r.alt_valid = elevation > 0.001
                r.alt_offset = SurveyStick.NoneStick.getHeight()
                r
            }
            val bound = SurveyLand.Bound()
            // The area is computed from the record points and stored on both the land and its
            // bound.
            val areaSize = MapUtils.getBoundaryAreaSizeByRecordPoint(points)
            surveyLand.boundsAreaSize = areaSize
            bound.extends.areaSize = areaSize
            bound.id = 0
            bound.name = ""
            bound.type = BoundEnum.RECORD.type
            bound.points.addAll(points)
            surveyLand.bounds.add(bound)
            val obstacle = aiTaskLand.obstacle
            if (obstacle.isNotEmpty()) {
                for (o in obstacle) {
                    val obs = SurveyLand.Obstacle()
                    obs.extends.areaSize = o.getAreaSize()
                    // The id is the obstacle's position in the list as returned by indexOf, for
                    // example 0 for the first obstacle.
                    obs.id = obstacle.indexOf(o).toLong()
                    obs.name = ""
                    obs.type = 0
                    val op = o.points.map {
                        val r = RecordPoint()
                        r.base = null
                        r.createAt = System.currentTimeMillis()
                        r.createBy = xagUser.guid
                        r.source=LandSourceEnum.AI.type
                        // Unlike boundary points, obstacle points get altitude 0.0 and are always
                        // marked valid.
                        r.altitude = 0.0
                        r.latitude = it.latitude
                        r.longitude = it.longitude
                        r.alt_type = AltTypeEnum.REALITY.getType()
                        r.alt_valid = true
                        r.alt_offset = SurveyStick.NoneStick.getHeight()
                        r
                    }
                    obs.points.addAll(op)
                    surveyLand.obstacles.add(obs)
                }
            }
            surveyLands.add(surveyLand)
        }
        surveyLands.forEach {
            val landV5Data = LandFactory.createLandV5Data(it)
            // The status is set to INIT before insertion, overriding whatever LandFactory
            // produced.
            landV5Data.status = LandStatusEnum.INIT.type
            ServerRegistry.getInstance().dataRepo.insertLandV5(landV5Data)
        }
    }

    /**
     * Replaces the contents while keeping the same list instance, so the list given to the overlay
     * in initView is the one updated.
     */
    fun setLands(lands: List<AiTaskLand>) {
        this.lands.clear()
        this.lands.addAll(lands)
    }

    override fun onStart() {
        super.onStart()
        val overlayService = map.overlayManager
        overlayService.add(landMergeOverlay)
        // The AI parcel overlay is looked up by class simple name; the nullable cast lets a
        // missing overlay be ignored.
        val aiTaskLandOverlay = overlayService.getOverlay(
            AiTaskLandOverlay::class.java.simpleName
        ) as AiTaskLandOverlay?
        aiTaskLandOverlay?.isVisible = false
        try {
            // The try only guards scheduling; exceptions thrown inside the delayed block, which
            // runs after 500 ms, are not caught here.
            kit.runDelay({
                val boundsLatLng = ArrayList<LatLng>()
                for (aiTaskLand in lands) {
                    boundsLatLng.addAll(aiTaskLand.points)
                }
                // The camera fits the points of every parcel with 80 dp of padding converted to
                // pixels.
                map.camera.zoomToBounds(boundsLatLng, uiHelper.dp2px(80f))
                mergeLand()
            }, 500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reverses onStart by detaching the merge overlay and showing the AI parcel overlay again.
     */
    override fun onStop() {
        val overlayService = map.overlayManager
        overlayService.remove(landMergeOverlay)
        val aiTaskLandOverlay = overlayService.getOverlay(
            AiTaskLandOverlay::class.java.simpleName
        ) as AiTaskLandOverlay?
        aiTaskLandOverlay?.isVisible = true
        map.invalidate()
        super.onStop()
    }
}
