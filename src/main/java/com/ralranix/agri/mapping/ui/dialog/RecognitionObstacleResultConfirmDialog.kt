/*
 * Shows how many obstacles the manager's AI obstacle task recognized. On import, it turns each
 * recognized outline into a buffered obstacle polygon inside Task.singleTask and passes the list
 * to RecognitionObstacleDetailsDialog. The caller must assign mappingManager before showing the
 * dialog. Without it, the count reads "null" and import produces an empty list. The details dialog
 * receives the same manager reference, and this dialog dismisses itself once the list is
 * delivered.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.utils.GeoUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class RecognitionObstacleResultConfirmDialog : BaseDialogFragment(){
    /**
     * Set by the caller before showing, and passed on unchanged to the details dialog after
     * import.
     */
    var mappingManager:MappingManager? = null
    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_recognition_obstacle_result_comfirm
    }


    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        topBarVisible = false
        val tvResult = view!!
            .findViewById<TextView>(R.id.tv_ai_obstacle_task_result)
        // If the manager, state or result is null, calling toString on the nullable size shows the
        // text "null" rather than 0.
        tvResult.text = mappingManager?.aiObstacleTaskState?.result?.size.toString()
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        view!!
            .findViewById<ImageButton>(R.id.btn_ai_obstacle_task_close)
            .setOnClickListener {
                dismiss()
            }
        view!!
            .findViewById<Button>(R.id.btn_ai_obstacle_task_cancel)
            .setOnClickListener {
                dismiss()
            }
        view!!
            .findViewById<Button>(R.id.btn_ai_obstacle_task_import)
            .setOnClickListener {
                Task.singleTask {
                    // An empty list still reaches success, so the details dialog opens with no
                    // obstacles.
                    val manager = mappingManager ?: return@singleTask ArrayList<SurveyLand.Obstacle>()
                    val aiObstacleTaskState = manager.aiObstacleTaskState
                    val obstacles = ArrayList<SurveyLand.Obstacle>()
                    // A null state or result yields an empty list, as when there is no manager.
                    aiObstacleTaskState?.result?.forEach {
                        val obstacle = SurveyLand.Obstacle()
                        val iLatLngs = ArrayList<ILatLng>()
                        // Each result point is copied into a LatLng because bufferGeometry takes a
                        // list of ILatLng.
                        it.points.forEach { pt->
                            iLatLngs.add(LatLng(pt.latitude,pt.longitude))
                        }
                        // Expand the recognized outline by a 1.5 buffer
                        val bufferGeometry = GeoUtils.bufferGeometry(iLatLngs, 1.5)
                        // Each buffered vertex becomes a new RecordPoint, and only latitude and
                        // longitude are copied.
                        bufferGeometry.forEach { lng->
                            val point = RecordPoint()
                            point.latitude = lng.latitude
                            point.longitude = lng.longitude
                            obstacle.points.add(point)
                        }
                        // Outlines whose buffer produced no points are dropped, so the imported
                        // count can be lower than the number shown in tvResult.
                        if(obstacle.points.isNotEmpty()){
                            obstacles.add(obstacle)
                        }
                    }
                    return@singleTask obstacles
                }.success {
                    // The new dialog gets the buffered obstacles and the same manager, then this
                    // dialog is dismissed.
                    RecognitionObstacleDetailsDialog().apply {
                        setObstacles(it)
                        this.mappingManager = this@RecognitionObstacleResultConfirmDialog.mappingManager
                    }.show(parentFragmentManager)
                    dismiss()
                }.start()
            }
    }
}
