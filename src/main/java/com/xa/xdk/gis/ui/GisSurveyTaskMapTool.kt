/*
 * Supplies a map tool whose inflated view holds one survey-flight-task item; clicking it sends the
 * type "survey_flight_task" to the listener. build wires that listener to close the tool dialog,
 * open the survey task list dialog, and center the map on whichever task is picked.
 */
package com.xa.xdk.gis.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentManager

import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.gis.R
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.osmdroid.widget.IMapTool
import com.ralranix.agri.map.osmdroid.widget.MapToolDialog
import com.dorravia.support.geo.LatLng

/**
 * 航测任务工具
 */
class GisSurveyTaskMapTool : IMapTool {

    /**
     * Null until setOnChangedListener is called, so clicks before then do nothing.
     */
    private var onChangedListener: ((type: String) -> Unit)? = null

    override fun getView(context: Context, manager: MapManager): View {
        // Each call inflates a fresh view with no parent. The listener is read at click time, so
        // setting it after getView still takes effect.
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_xdk_gis_maptool, null).apply {
                findViewById<TextSaoItem>(R.id.item_surveyflight_task).apply {
                    setActionClickable(true)
                    setOnClickAction {
                        onChangedListener?.invoke("survey_flight_task")
                    }
                }
            }
    }

    /**
     * 设置变更监听
     */
    fun setOnChangedListener(listener: (type: String) -> Unit): GisSurveyTaskMapTool {
        this.onChangedListener = listener
        return this
    }

    companion object {
        /**
         * 构建航测任务工具
         */
        fun build(
            map: IMap,
            mapToolDialog: MapToolDialog,
            fragmentManager: FragmentManager
        ): GisSurveyTaskMapTool {
            return GisSurveyTaskMapTool()
                .setOnChangedListener {
                    // The type argument is ignored here. The tool dialog is closed before the list
                    // dialog is shown.
                    mapToolDialog.dismiss()
                    GisSurveyTaskListSlideDialog.create()
                        .setOnItemClickListener { surveyTask ->
                            map.camera.setCenter(LatLng(surveyTask.locationY, surveyTask.locationX))
                            map.invalidate()
                        }
                        .show(fragmentManager)
                }
        }
    }
}
