/*
 * Shows recognized obstacles on a full-screen osmdroid map and lets the user pick some to copy
 * into the mapping data. The caller sets mappingManager and calls setObstacles before the view is
 * built, because initView hands the list to the overlay and the camera, bound and save steps read
 * the manager. The overlay keeps the selection as indices into that list: taps toggle single
 * entries, and the two buttons set all of them. Save copies the chosen obstacles into the manager
 * on a background task and then saves. The overlay is attached to the map only between onResume
 * and onPause.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.HDPrivateTileSource
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.RecognitionObstacleOverlay
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.geo.LatLng

class RecognitionObstacleDetailsDialog : BaseDialogFragment(){

    private var mapHelper: MapHelper? = null
    private lateinit var map: IMap
    /**
     * The overlay reports selection as positions in this list, and save turns them back into
     * obstacles with obstacles[index], so the list and the overlay must stay in the same order.
     */
    private var obstacles: MutableList<SurveyLand.Obstacle> = mutableListOf()
    private lateinit var recognitionOverlay: RecognitionObstacleOverlay
    /**
     * When null, the camera is not moved, no bound is drawn, and save copies nothing but still
     * dismisses once the task succeeds.
     */
    var mappingManager: MappingManager? = null

    override fun getLayoutId(): Int {
        return R.layout.mapping_layout_recognition_obstacle_details
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBarVisible = false

        // A new map is made each time the view is built, and the overlay, tile source and camera
        // all work on this instance.
        map = OsmMapImpl(requireContext())

        val mapContentLayout: FrameLayout = requireView().findViewById(R.id.fl_recognition_map_content)
        mapContentLayout.addView(map.getView())
        mapHelper = MapHelper(map)

        recognitionOverlay = RecognitionObstacleOverlay(map)
        // The overlay gets the list reference held at this moment, so a later setObstacles call
        // does not reach it.
        recognitionOverlay.setObstacles(this.obstacles)
        val accountManager = AccountManager.getInstance()
        val user = accountManager.user
        // Map tiles are requested under the current user's guid.
        map.setTileSource(HDPrivateTileSource(user.guid))
        zoomToRoute()
    }

    /**
     * Fits the camera to the points of the first bound only, with 80dp of padding. For example, a
     * first bound with four corner points frames those four. It returns without moving the camera
     * when there is no manager, no bound or no points, and any exception is only printed.
     */
    private fun zoomToRoute() {
        try {
            val mappingManager = this.mappingManager ?: return

            val bounds = mappingManager.bounds
            if(bounds.size <= 0) return
            val points = bounds[0].points
            if(points.size <= 0) return

            val xagCoordsList = mutableListOf<LatLng>()
            points.forEach {
                val xagCoordinate = LatLng(it.getLatitude(), it.getLongitude())
                xagCoordsList.add(xagCoordinate)
            }
            map.getCamera().zoomToBounds(xagCoordsList, getUiHelper().dp2px(80f))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.mapping_btn_recognition_obstacle_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btn_recognition_obstacle_select_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Selects every index from 0 to obstacles.size - 1, which assumes the overlay is
                // indexed the same way as the list.
                obstacles.indices.forEach {
                    recognitionOverlay.setSelected(it,true)
                }
                updateBoardInfo()
                map.invalidate()
            }
        })

        requireView().findViewById<Button>(R.id.btn_recognition_obstacle_unselect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                obstacles.indices.forEach {
                    recognitionOverlay.setSelected(it,false)
                }
                updateBoardInfo()
                map.invalidate()
            }
        })

        requireView().findViewById<Button>(R.id.btn_recognition_obstacle_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stops before starting the background task and keeps the dialog open when nothing
                // is selected.
                if (recognitionOverlay.getSelected().isEmpty()) {
                    this@RecognitionObstacleDetailsDialog.getKit().showToast(this@RecognitionObstacleDetailsDialog.getString(R.string.mapping_ai_obstacle_warming_none_selected))
                    return
                }

                // The copy runs off the UI thread. On success the dialog closes, and on error a
                // toast is shown and the dialog stays open.
                Task.singleTask {
                    val selectedObstacles = mutableListOf<SurveyLand.Obstacle>()
                    recognitionOverlay.getSelected().forEach {
                        // The overlay returns numeric ids, which are turned into Int list
                        // positions here.
                        selectedObstacles.add(obstacles[it.toInt()])
                    }

                    // Copy each selected recognized obstacle into the mapping data; drop copies without points
                    mappingManager?.let { manager ->
                        selectedObstacles.forEach {
                            // The new obstacle comes from the manager and is then filled point by
                            // point.
                            val obstacle = manager.createObstacle()

                            it.points.forEach { point ->
                                val recordPoint = RecordPoint()
                                recordPoint.setAltitude(point.getAltitude())
                                recordPoint.setLatitude(point.getLatitude())
                                recordPoint.setLongitude(point.getLongitude())
                                // Each copied point keeps its altitude, latitude and longitude. It
                                // is marked as a real altitude with no stick offset, altitude not
                                // validated, stamped with the current time and user guid, and
                                // given the HMAP source.
                                recordPoint.alt_type = AltTypeEnum.REALITY.getType()
                                recordPoint.alt_offset = SurveyStick.NoneStick.getHeight()
                                recordPoint.alt_valid = false
                                recordPoint.createAt = System.currentTimeMillis()
                                recordPoint.createBy = AccountManager.getInstance().user.guid
                                recordPoint.source = LandSourceEnum.HMAP.getType()
                                obstacle.points.add(recordPoint)
                            }

                            if (obstacle.points.isEmpty()) {
                                manager.removeObstacle(obstacle)
                            }
                        }

                        // Saves once, after every selected obstacle has been copied.
                        manager.save()
                    }
                }.success {
                    dismiss()
                }.error {
                    this@RecognitionObstacleDetailsDialog.getKit().showToast(this@RecognitionObstacleDetailsDialog.getString(R.string.mapping_recognition_obstacle_save_fail))
                }.start()
            }
        })

        recognitionOverlay.setOnObstacleClickListener(object : RecognitionObstacleOverlay.OnObstacleClickListener{
            override fun onObstacleClick(position: Int, obstacle: SurveyLand.Obstacle) {
                // Flips the tapped obstacle's selection, then refreshes the counter and redraws
                // the map.
                recognitionOverlay.setSelected(position, !recognitionOverlay.isSelected(position))
                updateBoardInfo()
                map.invalidate()
            }
        })
    }

    private fun updateBoardInfo() {
        val selectedList = recognitionOverlay.getSelected()
        val selectedCount = selectedList.size
        // Shows how many obstacles are currently selected.
        requireView().findViewById<TextView>(R.id.tv_recognition_obstacle_selected_num).setText(selectedCount.toString())
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // The overlay draws the manager's mapping bound only when the manager and its bound are
        // both present.
        val bound = this.mappingManager?.mappingBound
        bound?.let {
            recognitionOverlay.setBound(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Adding the overlay here and removing it in onPause keeps it from being added twice
        // across resume cycles.
        map.getOverlayManager().add(recognitionOverlay)
    }

    override fun onPause() {
        super.onPause()
        map.getOverlayManager().remove(recognitionOverlay)
    }

    fun setObstacles(obstacles: MutableList<SurveyLand.Obstacle>) {
        // Only replaces the reference. Call it before the view is built so the overlay receives
        // this list.
        this.obstacles = obstacles
    }
}
