/*
 * Binds AI task rows in a list. Each row shows the task name, a status text chosen by numeric
 * code, progress as a whole percentage, the area in the default area unit and a label for the
 * recognition type. Each view is looked up once per holder and then read from its reusedViews
 * cache on later bindings.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.AiTask
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.Unit

class AiTaskAdapter : XAdapter<AiTask, RVHolder>(R.layout.mapping_item_ai_task) {
    /**
     * Fetched once at construction and used to format the area of every row.
     */
    private val areaUnits: Unit

    init {
        this.areaUnits = AreaUnits.getDefault()
    }

    override fun fillData(rvHolder: RVHolder, position: Int, model: AiTask?) {
        // A null model returns before any view is touched, so the row keeps whatever it showed
        // before.
        if (model == null) {
            return
        }
        // views are cached in the holder; look them up only when missing
        var nameView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_name)
        // The is-check also covers a cache miss, since null is not a TextView; storing the found
        // view lets later bindings of this holder skip findViewById.
        if (nameView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_name)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_name, foundView)
            nameView = foundView
        }
        val tvName  = nameView as TextView
        var progressView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_progress)
        if (progressView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_progress)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_progress, foundView)
            progressView = foundView
        }
        val tvProgress = progressView as TextView
        var statusView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_status)
        if (statusView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_status)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_status, foundView)
            statusView = foundView
        }
        val tvStatus = statusView as TextView
        var areaSizeView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_area_size)
        if (areaSizeView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_area_size)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_area_size, foundView)
            areaSizeView = foundView
        }
        val tvAreaSize = areaSizeView as TextView
        var recognitionTypeView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_recognition_type)
        if (recognitionTypeView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_recognition_type)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_recognition_type, foundView)
            recognitionTypeView = foundView
        }
        val tvRecognitionType = recognitionTypeView as TextView
        rvHolder.addClickItemChild(R.id.mapping_btn_ai_task_more)
        tvName.text = model.taskName
        tvStatus.text = getAiTaskStatus(model.status)
        // Progress is multiplied by 100 and truncated, not rounded: 0.456 gives 45.6, then 45,
        // shown as "45%".
        tvProgress.text = (model.progress * 100).toInt().toString() + "%"
        // The area size is taken in the standard unit and formatted in the default unit fetched at
        // construction.
        tvAreaSize.text = areaUnits.formatFromStandard(model.getAreaSize())
        val resources = tvName.context.resources
        // An unmatched type clears the label, so a reused view does not keep the previous
        // row's label.
        when (model.recognitionType) {
            "teaGarden" -> tvRecognitionType.text =
                    resources.getString(R.string.mapping_common_tea_garden)
            "tree" -> tvRecognitionType.text =  resources.getString(R.string.mapping_common_tree)
            "land" -> tvRecognitionType.text =  resources.getString(R.string.mapping_common_stander_land)
            else -> tvRecognitionType.text = ""
        }
    }

    private fun getAiTaskStatus(status: Int): String {
        // Maps status codes 1, 99, 3 and 4 to the waiting, processing, recognizing and completed
        // texts; any other code shows the unknown text.
        return when (status) {
            1 -> {
                Res.getString(R.string.mapping_ai_task_status_waiting)
            }
            99 -> {
                Res.getString(R.string.mapping_ai_task_status_processing)
            }
            3 -> {
                Res.getString(R.string.mapping_ai_task_status_recognizing)
            }
            4 -> {
                Res.getString(R.string.R_string_mapping_ai_task_status_completed)
            }
            else -> {
                Res.getString(R.string.unknown)
            }
        }
    }
}
