/*
 * Binds ContractEntity rows into a paged RecyclerView list, one operation_item_contract layout per
 * item. fillData formats the areas and date and hides empty address and description fields. It
 * looks views up through reusedTextView, which caches them in the holder's reusedViews.
 * DIFF_CALLBACK matches items by guid but reports their contents as always changed, so each
 * matched item is rebound on every list update.
 */
package com.ralranix.agri.operation.component.task.contract

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XPageAdapter
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.dorravia.support.unit.AreaUnits

class ContractListAdapter : XPageAdapter<ContractEntity, RVHolder>(
    R.layout.operation_item_contract,
    DIFF_CALLBACK
) {
    override fun fillData(
        rvHolder: RVHolder,
        position: Int,
        model: ContractEntity?
    ) {
        // A null model binds nothing, leaving the row's views as they were.
        model?.apply {
            // Areas are converted from the stored standard unit into the default AreaUnits display
            // string.
            val surveyAreaSize =
                AreaUnits.getDefault().formatFromStandard(this.surveyAreaSize)
            var sprayareaSize = AreaUnits.getDefault().formatFromStandard(this.sprayAreaSize)

            rvHolder.reusedTextView(R.id.tv_name).text = this.name
            rvHolder.reusedTextView(R.id.operation_tv_item_contract_crop).text =
                this.crop
            rvHolder.reusedTextView(R.id.operation_tv_item_contract_survey_area_size).text =
                surveyAreaSize
            rvHolder.reusedTextView(R.id.operation_tv_item_contract_spray_area_size).text =
                sprayareaSize

            // Both branches set visibility because a recycled row may still carry the previous
            // item's state.
            if (this.address.isEmpty()) {
                rvHolder.reusedTextView(R.id.tv_address).visibility = View.GONE
            } else {
                rvHolder.reusedTextView(R.id.tv_address).visibility = View.VISIBLE
                rvHolder.reusedTextView(R.id.tv_address).text = this.address
            }

            if (this.description.isEmpty()) {
                rvHolder.reusedTextView(R.id.operation_tv_item_contract_des).visibility =
                    View.GONE
            } else {
                rvHolder.reusedTextView(R.id.operation_tv_item_contract_des).visibility =
                    View.VISIBLE
                rvHolder.reusedTextView(R.id.operation_tv_item_contract_des).text =
                    this.description
            }

            // updateMicrots is divided by 10000 with integer division before formatting.
            rvHolder.reusedTextView(R.id.tv_date).text =
                TimeFormatter.formatTime(this.updateMicrots/10000, TimeFormatter.TIME_STYLE.STYLE2)

            // Registers the more button for child-click handling on each bind.
            rvHolder.addClickItemChild(R.id.btn_more)
        }
    }

    // 优先取缓存的视图，不是 TextView 时重新查找并缓存
    private fun RVHolder.reusedTextView(id: Int): TextView {
        // A missing or non-TextView cache entry triggers a fresh findViewById, and its result
        // replaces the cached entry.
        var view: View? = reusedViews.get(id)
        if (view == null || view !is TextView) {
            val foundView = itemView.findViewById<View>(id)
            reusedViews.put(id, foundView)
            view = foundView
        }
        return view as TextView
    }



    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<ContractEntity> =
            object : DiffUtil.ItemCallback<ContractEntity>() {
                // ContractEntity唯一ID判断
                override fun areItemsTheSame(
                    oldItem: ContractEntity,
                    newItem: ContractEntity
                ): Boolean {
                    return oldItem.guid == newItem.guid
                }

                // 内容始终视为已变化
                @SuppressLint("DiffUtilEquals")
                override fun areContentsTheSame(
                    oldItem: ContractEntity,
                    newItem: ContractEntity
                ): Boolean {
                    // With false, even an unchanged list still triggers a change event and a
                    // rebind for each item that keeps its guid.
                    return false
                }
            }
    }

}
