/*
 * Binds one land search result into its row views, following the same type and status rules as the
 * land list. It also adds a source icon and uses "--" placeholders for a missing id or time.
 * setData takes a non-null Land, so there are no null fallbacks. setSelectMode only hides or shows
 * the more button. The mode it stores is not read by any method here. The more button is
 * registered as a clickable child when the holder is built.
 */
package com.ralranix.agri.mapping.ui.adapter.viewHolder

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.Land
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

internal class SearchLandViewHolder(itemView: View) : RVHolder(itemView) {

    private val nameTv = itemView.findViewById<TextView>(R.id.mapping_tv_item_search_land_name)
    private val landIdTv = itemView.findViewById<TextView>(R.id.mapping_tv_item_search_land_id)
    private val areaSizeTv = itemView.findViewById<TextView>(R.id.mapping_tv_item_search_land_area_size)
    private val segmentLengthTv = itemView.findViewById<TextView>(R.id.mapping_tv_item_search_land_segment_length)
    private val createAtTv = itemView.findViewById<TextView>(R.id.mapping_tv_item_search_land_create_at)
    private val landTypeIv = itemView.findViewById<ImageView>(R.id.mapping_iv_item_search_land_type)
    private val landSourceIv = itemView.findViewById<ImageView>(R.id.mapping_iv_item_search_land_source)
    private val landStatusIv = itemView.findViewById<ImageView>(R.id.mapping_iv_item_search_land_status)
    private val moreBtn = itemView.findViewById<ImageButton>(R.id.mapping_ib_item_search_land_menu)

    private val lengthUnit = LengthUnits.getDefault()
    private val areaUnits = AreaUnits.getDefault()

    // 1: normal mode, 2: selection mode
    private var selectorMode = 1

    init {
        // The more button is registered once per holder, when the holder is built.
        addClickItemChild(R.id.mapping_ib_item_search_land_menu)
    }

    /**
     * Only 2 hides the more button. Any other value shows it. The check and type views are not
     * touched here.
     */
    fun setSelectMode(mode: Int) {
        selectorMode = mode
        if (mode == 2) {
            moreBtn.visibility = View.GONE
        } else {
            moreBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Each field is read straight from the non-null land. Every view is rewritten on each call,
     * except the segment length view for types other than the three known ones.
     */
    fun setData(land: Land) {
        nameTv.text = land.name
        val containerFieldId = land.containerFieldId
        val createAt = land.createAt
        val boundsAreaSize = land.boundsAreaSize
        val spotNum = land.spotNum
        val segmentNum = land.segmentNum
        val segmentLength = land.segmentLength

        // An id of 42 shows "(42)" in the normal text color. Zero or a negative id shows "(--)" in
        // red.
        if (containerFieldId > 0) {
            landIdTv.text = "($containerFieldId)"
            landIdTv.setTextColor(landIdTv.context.resources.getColor(R.color.base_color_text))
        } else {
            landIdTv.text = "(--)"
            landIdTv.setTextColor(landIdTv.context.resources.getColor(R.color.base_color_red))
        }

        // A createAt of 0 or less shows "--". Otherwise formatTime runs with its default style.
        if (createAt > 0) {
            val time = TimeFormatter.formatTime(createAt)
            createAtTv.text = time
        } else {
            createAtTv.text = "--"
        }

        // This is the same size-column rule as the land list. STANDER shows the converted bounds
        // area, SPOT shows the spot count with its suffix, and CUSTOM shows the segment count with
        // its suffix.
        when (land.type) {
            LandEnum.STANDER.type -> {
                segmentLengthTv.visibility = View.GONE
                areaSizeTv.text = areaUnits.formatFromStandard(boundsAreaSize)
            }

            LandEnum.SPOT.type -> {
                segmentLengthTv.visibility = View.GONE
                val spot = areaSizeTv.context.getString(R.string.mapping_common_spot)
                areaSizeTv.text = "$spotNum$spot"
            }

            LandEnum.CUSTOM.type -> {
                // Only CUSTOM rows show the segment length view, filled with the length converted
                // from the standard unit.
                segmentLengthTv.visibility = View.VISIBLE
                val segment = areaSizeTv.context.getString(R.string.mapping_common_segment)
                areaSizeTv.text = "$segmentNum$segment"
                segmentLengthTv.text = lengthUnit.formatFromStandard(segmentLength)
            }
        }

        // Types outside the three known ones get the unknown-land icon.
        when (land.type) {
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

        // Only HMAP gets the hdmap source icon. Every other source value shows the rover icon.
        when (land.source) {
            LandSourceEnum.HMAP.type -> {
                landSourceIv.setImageResource(R.drawable.mapping_ic_land_source_type_hdmap)
            }

            else -> {
                landSourceIv.setImageResource(R.drawable.mapping_ic_land_source_type_rover)
            }
        }

        // INIT and every unmatched status share the unsynced icon. EDIT and SYNC get their own
        // icons.
        when (land.status) {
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

}
