/*
 * Lets the user switch between four work-zone modes with a radio group, and opens a menu to
 * upload, rename or delete the surveyed land. Each mode change updates the host activity's record
 * button images through the record delegate and swaps a fresh child fragment into the content
 * container. Both delegates come from the hosting activity in onCreate, and the mapping manager
 * comes from the mapping delegate. The menu reads the land's name, status, bounds and records from
 * that manager, and hands the chosen action back to the mapping delegate. Upload is only requested
 * once the bounds and records pass validation.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.ui.dialog.MenuDialogFragment

class LandSpotFragment : BaseFragment() {

    /**
     * Set once in onCreate and left null when the activity lacks the interface; every use goes
     * through a safe call, so a missing delegate silently skips that step.
     */
    private var mappingDelegate: IMappingDelegate? = null
    private var recordDelegate: IRecordDelegate? = null
    /**
     * Taken from the mapping delegate, so it is null whenever mappingDelegate is null;
     * openSpotLandMenu then shows nothing.
     */
    private var mappingManager: MappingManager? = null

    /**
     * Bound in initView; reading these before that throws UninitializedPropertyAccessException.
     */
    private lateinit var workZoneRg: RadioGroup
    private lateinit var workZoneBoundaryRb: RadioButton
    private lateinit var workZoneBarrierRb: RadioButton
    private lateinit var workZonePinpointRb: RadioButton
    private lateinit var workZoneHomeRb: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null instead of throwing when the activity does not implement the
        // interface.
        mappingDelegate = activity as? IMappingDelegate
        recordDelegate = activity as? IRecordDelegate
        mappingManager = mappingDelegate?.getMappingManager()
    }


    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_spot_land
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        workZoneRg = container.findViewById(R.id.mapping_rg_spot_land_work_zone)
        workZoneBoundaryRb = container.findViewById(R.id.rb_pinpoint_route_work_zone_boundary)
        workZoneBarrierRb = container.findViewById(R.id.rb_pinpoint_route_work_zone_barrie)
        workZonePinpointRb = container.findViewById(R.id.rb_pinpoint_route_work_zone_pinpoint)
        workZoneHomeRb = container.findViewById(R.id.rb_pinpoint_route_work_zone_home)
        // Pinpoint is the default mode. initData applies the same pinpoint button images and
        // SurveySpotFragment directly, so the default shows whether or not this check reaches the
        // listener.
        workZoneRg.check(R.id.rb_pinpoint_route_work_zone_pinpoint)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Each branch first sets the record button's foreground and background, then replaces the
        // child in mapping_vg_spot_land_content with a new fragment instance. Only pinpoint uses
        // the inverse foreground icon. Any other id, such as the -1 RadioGroup reports when the
        // check is cleared, is ignored.
        workZoneRg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_pinpoint_route_work_zone_boundary -> {
                    recordDelegate?.also {
                        it.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record)
                        it.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_bound)
                    }
                    // A new instance is created on every selection, so returning to a mode does
                    // not reuse the previous child fragment.
                    fragmentKit.replaceFragment(
                            R.id.mapping_vg_spot_land_content,
                            SurveyBoundFragment(),
                            R.anim.mapping_anim_slide_up_slow,
                            R.anim.mapping_anim_slide_down_slow
                    )
                }
                R.id.rb_pinpoint_route_work_zone_barrie -> {
                    recordDelegate?.also {
                        it.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record)
                        it.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_obstacle)
                    }
                    fragmentKit.replaceFragment(
                            R.id.mapping_vg_spot_land_content,
                            SurveyObstacleFragment(),
                            R.anim.mapping_anim_slide_up_slow,
                            R.anim.mapping_anim_slide_down_slow
                    )
                }
                R.id.rb_pinpoint_route_work_zone_pinpoint -> {
                    recordDelegate?.also {
                        it.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record_inverse)
                        it.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_spot)
                    }
                    fragmentKit.replaceFragment(
                            R.id.mapping_vg_spot_land_content,
                            SurveySpotFragment(),
                            R.anim.mapping_anim_slide_up_slow,
                            R.anim.mapping_anim_slide_down_slow
                    )
                }
                R.id.rb_pinpoint_route_work_zone_home -> {
                    recordDelegate?.also {
                        it.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record)
                        it.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_marker)
                    }
                    fragmentKit.replaceFragment(
                            R.id.mapping_vg_spot_land_content,
                            SurveyMarkerFragment(),
                            R.anim.mapping_anim_slide_up_slow,
                            R.anim.mapping_anim_slide_down_slow
                    )
                }
                else -> {
                }
            }
        }

        // The activity invokes this callback when its land menu is requested; the dialog is built
        // anew on each call.
        recordDelegate?.setLandMenuOpenAction {
            openSpotLandMenu()
        }
    }

    private fun openSpotLandMenu() {
        mappingManager?.also { temMappingManager ->
            //地块名称
            val landName = temMappingManager.surveyLand.name
            //是否已经同步
            val isSync = temMappingManager.landStatus == LandStatusEnum.SYNC
            MenuDialogFragment().apply {
                // Unlike rename and delete, upload is built with an extra flag set to !isSync, so
                // a land whose status is SYNC gets false.
                addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_upload, !isSync, this@LandSpotFragment.uiHelper.getString(R.string.mapping_common_upload)))
                addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_rename, this@LandSpotFragment.uiHelper.getString(R.string.mapping_common_rename)))
                addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_delete, this@LandSpotFragment.uiHelper.getString(R.string.mapping_common_delete)))
                onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                    override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                        // Items are recognised by title text rather than by position, so these
                        // strings must match the titles added above, which use the same resources
                        // through uiHelper.
                        val uploadString = this@LandSpotFragment.getString(R.string.mapping_common_upload)
                        val renameString = this@LandSpotFragment.getString(R.string.mapping_common_rename)
                        val deleteString = this@LandSpotFragment.getString(R.string.mapping_common_delete)
                        when (menuItem.title) {
                            uploadString -> {
                                // The checks run in a fixed order and the first failure wins:
                                // bounds missing or empty, first boundary under three points,
                                // records missing or empty, then any record without points. For
                                // example, a first boundary of two points shows the less_bounds
                                // toast even if the records are also empty. Only bounds[0] is
                                // checked for size.
                                when {
                                    temMappingManager.bounds.isNullOrEmpty() -> {
                                        this@LandSpotFragment.kit.showToast(this@LandSpotFragment.uiHelper.getString(R.string.mapping_lands_upload_error_none_bounds, landName))
                                        // This return leaves onMenuItemClick, so uploadMappingLand
                                        // is never reached for invalid data.
                                        return
                                    }
                                    temMappingManager.bounds!![0].points.size < 3 -> {
                                        this@LandSpotFragment.kit.showToast(this@LandSpotFragment.uiHelper.getString(R.string.mapping_lands_upload_error_less_bounds, landName))
                                        return
                                    }
                                    temMappingManager.records.isNullOrEmpty() -> {
                                        this@LandSpotFragment.kit.showToast(this@LandSpotFragment.uiHelper.getString(R.string.mapping_lands_upload_error_lack_spot, landName))
                                        return
                                    }
                                    else -> {
                                        //确认每条记录的点不为空
                                        temMappingManager.records!!.forEach {
                                            // forEach is inline, so this return also exits
                                            // onMenuItemClick, stopping the upload at the first
                                            // empty record rather than only skipping that record.
                                            if (it.points.isEmpty()) {
                                                this@LandSpotFragment.kit.showToast(this@LandSpotFragment.uiHelper.getString(R.string.mapping_lands_upload_error_empty_spot, landName))
                                                return
                                            }
                                        }
                                    }
                                }
                                // Upload and delete identify the land by its fieldGuid, while
                                // rename passes no argument.
                                val landGuid = temMappingManager.surveyLand.fieldGuid
                                mappingDelegate?.uploadMappingLand(landGuid)
                            }
                            renameString -> {
                                mappingDelegate?.renameMappingLand()
                            }
                            deleteString -> {
                                val landGuid = temMappingManager.surveyLand.fieldGuid
                                mappingDelegate?.deleteMappingLand(landGuid)
                            }
                            else -> {
                            }
                        }
                    }
                }
                // The dialog is attached to the parent fragment manager under a fixed tag.
                show(this@LandSpotFragment.parentFragmentManager, "custom land")
            }
        }
    }

    /**
     * Sets up the pinpoint state to match the radio button checked in initView: the inverse record
     * icon, the spot background and SurveySpotFragment.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        recordDelegate?.also {
            it.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record_inverse)
            it.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_spot)
        }
        fragmentKit.replaceFragment(
                R.id.mapping_vg_spot_land_content,
                SurveySpotFragment(),
                R.anim.mapping_anim_slide_up_slow,
                R.anim.mapping_anim_slide_down_slow)
    }
}
