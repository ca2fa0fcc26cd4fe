/*
 * Holds the views of one land row, built by create() from mapping_item_land. bind fills the name,
 * upload id, creation time, size column, type icon and status icon from a nullable Land.
 * setSelectMode switches the row between the menu button and the check button and stores the mode.
 * setSelected reads that stored mode, so setSelectMode must run first for selection to show. The
 * menu button is registered as a clickable child when the holder is built.
 */
package com.ralranix.agri.mapping.ui.adapter.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.common.utils.UnixTimeFormatter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.Land
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

internal class LandViewHolder(view: View) : RVHolder(view) {

    companion object {
        /**
         * The view is inflated with attachToRoot false, so the parent only supplies layout params
         * and the RecyclerView attaches the row itself.
         */
        fun create(parent: ViewGroup): LandViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mapping_item_land, parent, false)
            return LandViewHolder(view)
        }
    }

    private var land: Land? = null

    private val nameTv = view.findViewById<TextView>(R.id.mapping_tv_item_route_name)
    private val landIdTv = view.findViewById<TextView>(R.id.mapping_tv_item_land_id)
    private val areaSizeTv = view.findViewById<TextView>(R.id.mapping_tv_item_area_size)
    private val segmentLengthTv = view.findViewById<TextView>(R.id.mapping_tv_item_segment_length)
    private val createAtTv = view.findViewById<TextView>(R.id.mapping_tv_item_create_at)
    private val landTypeIv = view.findViewById<ImageView>(R.id.mapping_iv_item_land_type)
    private val checkBtn = view.findViewById<ImageButton>(R.id.mapping_btn_item_land_check)
    private val menuBtn = view.findViewById<ImageButton>(R.id.mapping_ib_item_land_menu)
    private val landStatusIv = view.findViewById<ImageView>(R.id.mapping_iv_item_land_status)

    // 1: normal mode, 2: selection mode
    private var selectorMode = 1

    /**
     * The units are fetched once per holder here rather than on every bind.
     */
    private val lengthUnit = LengthUnits.getDefault()
    private val areaUnits = AreaUnits.getDefault()

    private val uiHelper = UIHelper(itemView.context)

    init {
        // This runs once at construction, so every holder of this type registers its menu button
        // with addClickItemChild.
        addClickItemChild(R.id.mapping_ib_item_land_menu)
    }

    /**
     * Only 2 means selection mode. Any other value, such as 0 or 3, shows the menu button and
     * hides the check button.
     */
    fun setSelectMode(mode: Int) {
        selectorMode = mode
        if (mode == 2) {
            checkBtn.visibility = View.VISIBLE
            menuBtn.visibility = View.GONE
        } else {
            checkBtn.visibility = View.GONE
            menuBtn.visibility = View.VISIBLE
        }
    }

    fun bind(land: Land?) {
        this.land = land
        nameTv.text = land?.name
        // A land with gis data gets the normal text color. A land without gis data, or a null
        // land, gets the light color.
        if (land?.gis != null) {
            nameTv.setTextColor(uiHelper.getColor(R.color.base_color_text))
        } else {
            nameTv.setTextColor(uiHelper.getColor(R.color.base_color_text_light))
        }
        // These fallbacks let a null land still bind. It gets id -1, which shows the un-uploaded
        // label in red, createAt 0, which gives an empty time, and zero sizes and counts.
        val containerFieldId = land?.containerFieldId ?: -1L
        val createAt = land?.createAt ?: 0L
        val boundsAreaSize = land?.boundsAreaSize ?: 0.0
        val spotNum = land?.spotNum ?: 0
        val segmentNum = land?.segmentNum ?: 0
        val segmentLength = land?.segmentLength ?: 0.0

        // A positive id such as 42 shows "#42" in the light color. Zero or a negative id shows the
        // un-uploaded string in red.
        if (containerFieldId > 0) {
            landIdTv.text = "#$containerFieldId"
            landIdTv.setTextColor(landIdTv.context.resources.getColor(R.color.base_color_text_light))
        } else {
            landIdTv.text = uiHelper.getString(R.string.mapping_common_unupload)
            landIdTv.setTextColor(landIdTv.context.resources.getColor(R.color.base_color_red))
        }

        if (createAt > 0) {
            TimeFormatter.formatTime(createAt, TimeFormatter.TIME_STYLE.STYLE1)
            // createAt is passed as a Unix time value to UnixTimeFormatter. A value of 0 or less
            // skips formatting and clears the text.
            createAtTv.text = UnixTimeFormatter.toString(createAt)
        } else {
            createAtTv.text = ""
        }


        // The type decides the size column. STANDER shows the bounds area converted from the
        // standard unit. SPOT shows the spot count plus a suffix, so 5 gives "5" followed by the
        // spot string. CUSTOM shows the segment count plus a suffix.
        when (land?.type) {
            LandEnum.STANDER.type -> {
                segmentLengthTv.visibility = View.GONE
                areaSizeTv.text = areaUnits.formatFromStandard(boundsAreaSize)
            }

            LandEnum.SPOT.type -> {
                segmentLengthTv.visibility = View.GONE
                val suffix = areaSizeTv.context.getString(R.string.mapping_common_spot)
                areaSizeTv.text = "$spotNum$suffix"
            }

            LandEnum.CUSTOM.type -> {
                // CUSTOM is the only type that shows the segment length view, filled with the
                // total length converted from the standard unit. STANDER and SPOT hide it.
                segmentLengthTv.visibility = View.VISIBLE
                val suffix = areaSizeTv.context.getString(R.string.mapping_common_segment)
                areaSizeTv.text = "$segmentNum$suffix"
                segmentLengthTv.text = lengthUnit.formatFromStandard(segmentLength)
            }
        }

        // A null land or an unmatched type gets the unknown-land icon.
        when (land?.type) {
            LandEnum.STANDER.type -> {
                landTypeIv.setImageResource(R.drawable.mapping_ic_stander_land)
            }

            LandEnum.SPOT.type -> {
                landTypeIv.setImageResource(R.drawable.mapping_ic_spot_land)
            }

            LandEnum.CUSTOM.type -> {
                landTypeIv.setImageResource(R.drawable.mapping_ic_custom_land)
            }

            else -> {
                landTypeIv.setImageResource(R.drawable.mapping_ic_unknown_land)
            }
        }

        // INIT and every unmatched status, including a null land, share the unsynced icon. Only
        // EDIT and SYNC get their own icons.
        when (land?.status) {
            LandStatusEnum.INIT.type -> {
                landStatusIv.setImageResource(R.drawable.mapping_ic_land_status_unsynced)
            }

            LandStatusEnum.EDIT.type -> {
                landStatusIv.setImageResource(R.drawable.mapping_ic_land_status_edite)
            }

            LandStatusEnum.SYNC.type -> {
                landStatusIv.setImageResource(R.drawable.mapping_ic_land_status_sysnced)
            }

            else -> {
                landStatusIv.setImageResource(R.drawable.mapping_ic_land_status_unsynced)
            }
        }

    }

    /**
     * In normal mode the selected flag is ignored and the type icon is only made visible again. In
     * selection mode, selected hides the type icon with INVISIBLE, which keeps its layout space,
     * and shows the selected check image. Unselected restores the type icon and shows the disabled
     * check image.
     */
    fun setSelected(selected: Boolean) {
        if (selectorMode == 2) {
            if (selected) {
                landTypeIv.visibility = View.INVISIBLE
                checkBtn.setImageResource(R.drawable.base_ic_item_selected)
            } else {
                landTypeIv.visibility = View.VISIBLE
                checkBtn.setImageResource(R.drawable.mapping_ic_checked_disable)
            }
        } else {
            landTypeIv.visibility = View.VISIBLE
        }
    }
}
