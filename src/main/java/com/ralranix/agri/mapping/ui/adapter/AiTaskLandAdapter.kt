/*
 * Binds the lands of an AI recognition task. Tree results show only an id label; land results show
 * a name, the formatted area and an obstacle count; other types hide all four texts. The check
 * button is visible only at the position the adapter's selector reports as selected. Views are
 * cached per holder, and a UIHelper is created lazily from the first bound row's context.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.AiTaskLand
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.Unit

class AiTaskLandAdapter : XAdapter<AiTaskLand, RVHolder>(R.layout.mapping_item_ai_task_land) {
    /**
     * Created on the first bind from that row's context and reused for every later row; it formats
     * the obstacle-count text.
     */
    private var uiHelper: UIHelper? = null
    private val areaUnits: Unit

    init {
        this.areaUnits = AreaUnits.getDefault()
    }


    override fun fillData(rvHolder: RVHolder, position: Int, model: AiTaskLand?) {
        // A null model returns before the helper or any view is touched, leaving the row as it
        // was.
        if (model == null) {
            return
        }
        if (uiHelper == null) {
            uiHelper = UIHelper(rvHolder.itemView.context)
        }
        // views are cached in the holder; look them up only when missing
        var idView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_land_id)
        // A cache miss also fails the is-check because null is not a TextView; the found view is
        // then stored for later bindings of this holder.
        if (idView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_land_id)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_land_id, foundView)
            idView = foundView
        }
        val idTv = idView as TextView
        var nameView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_land_name)
        if (nameView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_land_name)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_land_name, foundView)
            nameView = foundView
        }
        val nameTv = nameView as TextView
        var areaSizeView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_land_area_size)
        if (areaSizeView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_land_area_size)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_land_area_size, foundView)
            areaSizeView = foundView
        }
        val areaSizeTv = areaSizeView as TextView
        var obstacleView: View? = rvHolder.reusedViews.get(R.id.tv_item_ai_task_land_obstacle)
        if (obstacleView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_ai_task_land_obstacle)
            rvHolder.reusedViews.put(R.id.tv_item_ai_task_land_obstacle, foundView)
            obstacleView = foundView
        }
        val obstacleTv = obstacleView as TextView
        var checkView: View? = rvHolder.reusedViews.get(R.id.mapping_btn_ai_task_land_check)
        if (checkView !is ImageButton) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.mapping_btn_ai_task_land_check)
            rvHolder.reusedViews.put(R.id.mapping_btn_ai_task_land_check, foundView)
            checkView = foundView
        }
        val button = checkView as ImageButton
        rvHolder.addClickItemChild(R.id.mapping_btn_ai_task_land_more)

        // Every branch sets all four visibilities, because a reused row may last have been bound
        // to a different recognition type.
        when (model.recognitionType) {
            "tree" -> {
                idTv.visibility = View.VISIBLE
                nameTv.visibility = View.GONE
                areaSizeTv.visibility = View.GONE
                obstacleTv.visibility = View.GONE
                // The tree branch shows only the id, prefixed with "#": id 7 gives "#7".
                idTv.text = "#" + model.id
            }
            "land" -> {
                idTv.visibility = View.GONE
                nameTv.visibility = View.VISIBLE
                areaSizeTv.visibility = View.VISIBLE
                obstacleTv.visibility = View.VISIBLE

                // The name joins task name and id with an underscore: task "Field" with id 3 gives
                // "Field_3".
                val title = model.taskName + "_" + model.id
                val areaSizeFormatted = areaUnits.formatFromStandard(model.getAreaSize())
                val obstacleNum = model.obstacle.size
                // The count is the size of the obstacle list. The ?. call yields null only if
                // uiHelper is null, which the lazy creation at the top of fillData rules out.
                val obstacle = uiHelper?.getString(R.string.mapping_ai_task_obstacle_num, obstacleNum)

                nameTv.text = title
                areaSizeTv.text = areaSizeFormatted
                obstacleTv.text = obstacle
            }
            else -> {
                idTv.visibility = View.GONE
                nameTv.visibility = View.GONE
                areaSizeTv.visibility = View.GONE
                obstacleTv.visibility = View.GONE
            }
        }

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when the selection changes.
        if (selector.isSelected(position)) {
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.INVISIBLE
        }


    }
}
