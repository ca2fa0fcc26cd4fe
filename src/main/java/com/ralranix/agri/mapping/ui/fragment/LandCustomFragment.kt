/*
 * Hosts a custom-land survey screen where a radio group picks which survey mode fills the content
 * container: boundary, obstacle, segment or marker. Choosing a mode restyles the host activity's
 * record button through the record delegate, then swaps in the matching survey fragment with slide
 * animations. The host activity supplies both delegates and the mapping manager when the fragment
 * is created; if it does not implement them, calls on them are skipped. The record delegate's
 * land-menu action opens a menu to upload, rename or delete the land, and upload first checks the
 * manager's bounds and records.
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

class LandCustomFragment : BaseFragment() {

    private var mappingDelegate: IMappingDelegate? = null
    private var recordDelegate: IRecordDelegate? = null

    private var mappingManager: MappingManager? = null

    /**
     * Both delegates come from the host activity by safe casts, so an activity lacking either
     * interface leaves that delegate null. The manager is taken from the mapping delegate only
     * here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mappingDelegate = activity as? IMappingDelegate
        recordDelegate = activity as? IRecordDelegate
        mappingManager = mappingDelegate?.getMappingManager()
    }

    override fun getLayoutId(): Int = R.layout.mapping_fragment_custom_land

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        workZoneRg = container.findViewById(R.id.mapping_rg_custom_land_zone)
        workZoneBoundaryRb = container.findViewById(R.id.mapping_rb_custom_land_work_zone_boundary)
        workZoneBarrierRb = container.findViewById(R.id.mapping_rb_custom_land_work_zone_obstacle)
        workZoneLegRb = container.findViewById(R.id.mapping_rb_custom_land_work_zone_segment)
        workZoneHomeRb = container.findViewById(R.id.mapping_rb_custom_land_work_zone_marker)
        // Segment is preselected to match the SurveySegmentFragment and inverse record icon that
        // initData sets up.
        workZoneRg.check(R.id.mapping_rb_custom_land_work_zone_segment)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Each mode uses the plain record icon except segment, which uses the inverse icon, and
        // each mode has its own background selector. A checkedId matching none of the four ids
        // changes nothing.
        workZoneRg.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.mapping_rb_custom_land_work_zone_boundary) {
                recordDelegate?.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record)
                recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_bound)
                fragmentKit.replaceFragment(
                    R.id.mapping_vg_custom_land_content,
                    SurveyBoundFragment(),
                    R.anim.mapping_anim_slide_up_slow,
                    R.anim.mapping_anim_slide_down_slow
                )
            } else if (checkedId == R.id.mapping_rb_custom_land_work_zone_obstacle) {
                recordDelegate?.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record)
                recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_obstacle)
                fragmentKit.replaceFragment(
                    R.id.mapping_vg_custom_land_content,
                    SurveyObstacleFragment(),
                    R.anim.mapping_anim_slide_up_slow,
                    R.anim.mapping_anim_slide_down_slow
                )
            } else if (checkedId == R.id.mapping_rb_custom_land_work_zone_segment) {
                recordDelegate?.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record_inverse)
                recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_segment)
                fragmentKit.replaceFragment(
                    R.id.mapping_vg_custom_land_content,
                    SurveySegmentFragment(),
                    R.anim.mapping_anim_slide_up_slow,
                    R.anim.mapping_anim_slide_down_slow
                )
            } else if (checkedId == R.id.mapping_rb_custom_land_work_zone_marker) {
                recordDelegate?.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record)
                recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_marker)
                fragmentKit.replaceFragment(
                    R.id.mapping_vg_custom_land_content,
                    SurveyMarkerFragment(),
                    R.anim.mapping_anim_slide_up_slow,
                    R.anim.mapping_anim_slide_down_slow
                )
            }
        }
        // The menu opens through the record delegate's action, not through a view in this
        // fragment, so nothing opens it when there is no record delegate.
        recordDelegate?.setLandMenuOpenAction {
            openCustomLandMenu()
        }
    }

    private fun openCustomLandMenu() {
        mappingManager?.let { temMappingManager ->
            val isLandSync = temMappingManager.landStatus == LandStatusEnum.SYNC
            val menuDialogFragment = MenuDialogFragment().apply {
                // Land status is read when the menu is built, and the upload item receives
                // !isLandSync as its flag, so a land in SYNC status gets false there. Rename and
                // delete use the constructor without that flag.
                addMenuItem(
                    SimpleMenuItem(
                        R.drawable.mapping_selector_button_upload,
                        !isLandSync,
                        this@LandCustomFragment.uiHelper.getString(R.string.mapping_common_upload)
                    )
                )
                addMenuItem(
                    SimpleMenuItem(
                        R.drawable.mapping_selector_button_rename,
                        this@LandCustomFragment.uiHelper.getString(R.string.mapping_common_rename)
                    )
                )
                addMenuItem(
                    SimpleMenuItem(
                        R.drawable.mapping_selector_button_delete,
                        this@LandCustomFragment.uiHelper.getString(R.string.mapping_common_delete)
                    )
                )
                onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                    override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                        // Clicks are routed by comparing the item's title with the same string
                        // resources used to build the items. Changing one of those strings, or
                        // giving two items the same text, changes which branch runs.
                        if (menuItem.title == this@LandCustomFragment.getString(R.string.mapping_common_upload)) {
                            uploadLand(temMappingManager)
                        } else if (menuItem.title == this@LandCustomFragment.getString(R.string.mapping_common_rename)) {
                            mappingDelegate?.renameMappingLand()
                        } else if (menuItem.title == this@LandCustomFragment.getString(R.string.mapping_common_delete)) {
                            // The field guid is read at click time, from whatever surveyLand the
                            // manager holds then.
                            val fieldGuid = temMappingManager.surveyLand.fieldGuid
                            mappingDelegate?.deleteMappingLand(fieldGuid)
                        }
                    }
                }
            }
            menuDialogFragment.show(parentFragmentManager, "custom land")
        }
    }

    // Checks that the land has a usable boundary and non-empty segments before uploading
    private fun uploadLand(temMappingManager: MappingManager) {
        val landName = temMappingManager.surveyLand.name
        val bounds = temMappingManager.bounds
        // A null bounds list and an empty one both stop the upload with the no-bounds message
        // naming the land.
        if (bounds.isNullOrEmpty()) {
            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_none_bounds, landName))
            return
        }
        // Only the first bound is checked. With two points, for example, it fails the
        // at-least-three test and the less-bounds message is shown; later bounds are never
        // inspected.
        val firstBound = bounds[0]
        if (firstBound.points.size < 3) {
            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_less_bounds, landName))
            return
        }
        val segments = temMappingManager.records
        // The manager's records serve as the segments; null or empty stops the upload.
        if (segments.isNullOrEmpty()) {
            kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_lack_segment, landName))
            return
        }
        // forEach is inline, so return here leaves uploadLand itself. The first record with no
        // points is reported by its id, and no later records are checked.
        segments.forEach {
            if (it.points.isEmpty()) {
                kit.showToast(uiHelper.getString(R.string.mapping_lands_upload_error_empty_segment, landName, it.id))
                return
            }
        }

        // Reached only when every check passes; the upload itself is handed to the mapping
        // delegate.
        val fieldGuid = temMappingManager.surveyLand.fieldGuid
        mappingDelegate?.uploadMappingLand(fieldGuid)
    }

    /**
     * Shows segment mode first, with the same icon, background and animations as the segment
     * branch of the radio listener.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        recordDelegate?.setRecordButtonForegroundRes(R.drawable.mapping_ic_mapping_record_inverse)
        recordDelegate?.setRecordButtonBackgroundRes(R.drawable.mapping_selector_button_mapping_segment)
        fragmentKit.replaceFragment(
            R.id.mapping_vg_custom_land_content,
            SurveySegmentFragment(),
            R.anim.mapping_anim_slide_up_slow,
            R.anim.mapping_anim_slide_down_slow
        )
    }

    /**
     * These are bound in initView; reading them before that throws because they are lateinit.
     */
    private lateinit var workZoneRg: RadioGroup
    private lateinit var workZoneBoundaryRb: RadioButton
    private lateinit var workZoneBarrierRb: RadioButton
    private lateinit var workZoneLegRb: RadioButton
    private lateinit var workZoneHomeRb: RadioButton
}
