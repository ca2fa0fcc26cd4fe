/*
 * Binds paged contract records into list rows and supplies the DiffUtil callback that the paging
 * base adapter is built with. fillData resolves seven text views through the holder's reusedViews
 * cache. It blanks them all when the item is null; otherwise it fills in name, address, crop and
 * description, two areas formatted in the default area unit, and a formatted update time.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XPageAdapter
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.Contract
import com.dorravia.support.unit.AreaUnits

class ContractAdapter : XPageAdapter<Contract, RVHolder>(R.layout.mapping_item_contract, CONTRACT_COMPARATOR) {

    override fun fillData(rvHolder: RVHolder, position: Int, model: Contract?) {
        // reuse the cached view when it has the expected type, otherwise look it up and cache it
        val tvName = (rvHolder.reusedViews.get(R.id.mapping_tv_item_contract_name) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_contract_name)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_contract_name, it) } as TextView
        val tvAddress = (rvHolder.reusedViews.get(R.id.mapping_tv_item_contract_address) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_contract_address)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_contract_address, it) } as TextView
        val tvSurveyAreaSize = (rvHolder.reusedViews.get(R.id.mapping_tv_item_contract_survey_area_size) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_contract_survey_area_size)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_contract_survey_area_size, it) } as TextView
        val tvSprayAreaSize = (rvHolder.reusedViews.get(R.id.mapping_tv_item_contract_spray_area_size) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_contract_spray_area_size)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_contract_spray_area_size, it) } as TextView
        val tvCrop = (rvHolder.reusedViews.get(R.id.mapping_tv_item_contract_crop) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_contract_crop)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_contract_crop, it) } as TextView
        val tvDesc = (rvHolder.reusedViews.get(R.id.mapping_tv_item_contract_des) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_contract_des)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_contract_des, it) } as TextView
        val tvUpdate = (rvHolder.reusedViews.get(R.id.mapping_tv_item_contract_update) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_contract_update)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_contract_update, it) } as TextView

        // A null item still gets a bound row. Clearing every field keeps a recycled row from
        // showing the text of the contract it held before, and the early return skips the
        // formatting below, which needs a non-null model.
        if (model == null) {
            tvName.text = ""
            tvAddress.text = ""
            tvCrop.text = ""
            tvSurveyAreaSize.text = ""
            tvSprayAreaSize.text = ""
            tvDesc.text = ""
            tvUpdate.text = ""
            return
        }

        // Both area values go through the same default area unit, so the survey and spray sizes
        // always show in one unit.
        val  survey_area_size = AreaUnits.getDefault().formatFromStandard(model.survey_area_size)
        val  spray_area_Size = AreaUnits.getDefault().formatFromStandard(model.spray_area_size)
        val  update_microts = TimeFormatter.formatTime(model.update_microts / 10000, TimeFormatter.TIME_STYLE.STYLE2)

        tvName.text = model.name
        tvAddress.text = model.address
        tvCrop.text = model.crop
        tvSurveyAreaSize.text = survey_area_size
        tvSprayAreaSize.text = spray_area_Size
        tvDesc.text = model.description
        tvUpdate.text = update_microts

    }

    companion object{
        /**
         * DiffUtil first calls areItemsTheSame to pair old and new entries by guid, then calls
         * areContentsTheSame only for matched pairs. A false result there rebinds the row in
         * place, rather than treating it as a removal plus an insertion.
         */
        val CONTRACT_COMPARATOR = object : DiffUtil.ItemCallback<Contract>(){
            override fun areContentsTheSame(oldItem: Contract, newItem: Contract): Boolean {
                // Equality here is Contract's equals, so a matched row is redrawn exactly when
                // that equals reports a difference between the old and new record.
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Contract, newItem: Contract): Boolean {
                return oldItem.guid == newItem.guid
            }

        }
    }


}
