/*
 * A bottom sheet that shows one land's type icon, name, spray width, an area or count value and
 * ID, and passes menu, assign and dismiss events to a listener. Callers set land and
 * onLandEditAction on the fragment. initView must bind the lateinit views before initData or
 * initListener touch them. Clicks read land again at click time, so they use whatever land holds
 * then.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.Land
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

class LandDetailsSheetDialogFragment : BaseSheetFragment() {

    /**
     * When null, no view is filled and both clicks do nothing.
     */
    var land: Land? = null
    var onLandEditAction: OnLandEditAction? = null

    private val defaultLengthUnit = LengthUnits.getDefault()
    private val defaultAreaUnit = AreaUnits.getDefault()
    private lateinit var typeIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var assignTv: TextView
    private lateinit var moreBtn: ImageButton
    private lateinit var sprayWidthTv: TextView
    private lateinit var areaSizeTagTv: TextView
    private lateinit var areaSizeTv: TextView
    private lateinit var idTv: TextView

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_land_details
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        typeIv = container.findViewById(R.id.mapping_iv_land_details_type)
        titleTv = container.findViewById(R.id.mapping_iv_land_details_title)
        assignTv = container.findViewById(R.id.mapping_tv_land_details_assign)
        moreBtn = container.findViewById(R.id.mapping_btn_land_details_more)
        sprayWidthTv = container.findViewById(R.id.mapping_tv_land_details_spray_width)
        areaSizeTagTv = container.findViewById(R.id.mapping_tv_land_details_area_size_tag)
        areaSizeTv = container.findViewById(R.id.mapping_tv_land_details_area_size)
        idTv = container.findViewById(R.id.mapping_tv_land_details_id)

    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Both land and its gis must be non-null, or every view keeps its layout default.
        land?.gis?.let { gis ->
            land?.let { land ->
                if (land.type == LandEnum.STANDER.type) {
                    typeIv.setImageResource(R.drawable.mapping_ic_stander_land)
                    areaSizeTagTv.text = getString(R.string.mapping_common_area_size)

                    // Only the first bound's area_size is shown. With no bounds, the area value
                    // stays unset.
                    if (gis.bounds.isNotEmpty()) {
                        val areaSize = defaultAreaUnit.formatFromStandard(gis.bounds[0].extends.area_size.toDouble())
                        areaSizeTv.text = areaSize
                    }
                } else if (land.type == LandEnum.SPOT.type) {
                    typeIv.setImageResource(R.drawable.mapping_ic_spot_land)
                    areaSizeTagTv.text = getString(R.string.mapping_common_spot)
                    // For spot lands the value is the number of gis records, so 12 records shows
                    // "12".
                    areaSizeTv.text = gis.records.size.toString()
                } else if (land.type == LandEnum.CUSTOM.type) {
                    typeIv.setImageResource(R.drawable.mapping_ic_custom_land)
                    areaSizeTagTv.text = getString(R.string.mapping_common_segment)
                    areaSizeTv.text = gis.records.size.toString()
                } else {
                    // Unknown types set only the icon. The tag and value texts keep their layout
                    // content.
                    typeIv.setImageResource(R.drawable.mapping_ic_unknown_land)
                }
                titleTv.text = land.name

                // The spray width comes from the gis extends, not from a bound, so it is shown for
                // every type.
                val sprayWidth = defaultLengthUnit.format(gis.extends.spray_width.toDouble())
                sprayWidthTv.text = sprayWidth

                // Builds the label with no separator, so a containerFieldId of 305 shows "ID305".
                idTv.text = "ID${land.containerFieldId}"

            }
        }
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        moreBtn.setOnClickListener {
            land?.let {
                onLandEditAction?.onOpenLandMenu(it)
            }
        }
        assignTv.setOnClickListener {
            this.land?.let {
                // Lands whose status is ranked below SYNC get a toast instead of the assign
                // callback.
                if (it.status < LandStatusEnum.SYNC.type) {
                    kit.showToast(getString(R.string.mapping_lands_assign_error_not_uploaded))
                } else {
                    onLandEditAction?.onLandAssign(this.land!!)
                }
            }
        }
    }

    /**
     * onStop also runs when the host goes to the background, so onDismiss can fire while the sheet
     * is still open.
     */
    override fun onStop() {
        onLandEditAction?.onDismiss()
        super.onStop()
    }

    /**
     * Receives the land a click acted on, plus a call each time the sheet stops.
     */
    interface OnLandEditAction {

        fun onOpenLandMenu(land: Land)

        fun onLandAssign(land: Land)

        fun onDismiss()
    }
}
