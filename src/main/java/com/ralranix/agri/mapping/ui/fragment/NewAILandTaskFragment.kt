/*
 * Lets the user outline a polygon on the map and start an AI land recognition task from it. The
 * user pans the map under a crosshair, and each press of record appends the map center to the
 * picker overlay's point list. Undo drops the last point. Create checks the outline through the
 * overlay's AiLandPickerWarming and requires at least three points, then a menu picks the
 * recognition type and hands the points to OnNewAILandTaskCallback before the fragment pops
 * itself. onStart puts both overlays on the map and shrinks it for a small board, and onStop
 * undoes both.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.CrossHairMapOverlay
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMapDelegate
import com.ralranix.agri.mapping.delegae.IMapHomeDelegate
import com.ralranix.agri.mapping.map.osm.overlay.AiLandPickerWarming
import com.ralranix.agri.mapping.map.osm.overlay.MapPickerOverlay
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.ui.dialog.MenuDialogFragment
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class NewAILandTaskFragment : BaseFragment() {

    private lateinit var mapPickerOverlay: MapPickerOverlay
    private lateinit var crossHairMapOverlay: CrossHairMapOverlay

    private lateinit var recordBtn: Button
    private lateinit var undoBtn: Button

    /**
     * Set by the host. If it stays null, choosing a menu entry only pops the fragment and no task
     * is created.
     */
    var onNewAILandTaskCallback: OnNewAILandTaskCallback? = null

    private lateinit var map: IMap
    private lateinit var mapDelegate: IMapDelegate
    private lateinit var mapHomeDelegate: IMapHomeDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement both delegate interfaces, or these casts throw. The map
        // is taken here so that initView and the lifecycle methods can use it.
        mapDelegate = activity as IMapDelegate
        mapHomeDelegate = activity as IMapHomeDelegate
        map = mapDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_new_ai_land_task
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        recordBtn = container.findViewById(R.id.mapping_btn_new_ai_task_record)
        undoBtn = container.findViewById(R.id.mapping_btn_new_ai_task_record_undo)

        mapHomeDelegate.setTitle(getString(R.string.mapping_fragment_title_new_ai_land_task))

        container.findViewById<ImageButton>(R.id.mapping_btn_new_ai_land_task_close).setOnClickListener { fragmentKit.popFragment() }
        container.findViewById<Button>(R.id.mapping_btn_new_ai_land_task_create).setOnClickListener {
            (mapPickerOverlay.pickerWarming as? AiLandPickerWarming)?.apply {
                // An isSimple() failure shows the bound-intersect message. An isOverPick() failure
                // shows the oversize message. Either one stops the create flow.
                if (!isSimple()) {
                    kit.showToast(getString(R.string.mapping_new_ai_land_task_error_bound_intersect))
                    return@apply
                } else if (isOverPick()) {
                    kit.showToast(getString(R.string.mapping_new_ai_land_task_error_oversize))
                    return@apply
                }
                val points = mapPickerOverlay.points
                // Fewer than three points cannot enclose an area. For example, two points form
                // only a line.
                if (points.size < 3) {
                    kit.showToast(getString(R.string.mapping_new_ai_land_task_error_none_area))
                    return@apply
                }

                val menuDialog = MenuDialogFragment()
                menuDialog.addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, true, getString(R.string.mapping_common_stander_farmland)))
                menuDialog.addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, true, getString(R.string.mapping_common_tree)))
                menuDialog.addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, true, getString(R.string.mapping_common_tea_garden)))
                menuDialog.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                    override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                        val menuName = menuItem.title
                        // The chosen item is matched by comparing its title with freshly loaded
                        // strings, so these cases must use the same string resources as the items
                        // added above.
                        when (menuName) {
                            getString(R.string.mapping_common_stander_farmland) -> {
                                onNewAILandTaskCallback?.onCreate("land", points)
                                fragmentKit.popFragment()
                            }
                            getString(R.string.mapping_common_tree) -> {
                                // The tree type has an extra size limit. If the area is over
                                // 13320, the toast is shown and the fragment stays open so the
                                // user can trim the outline.
                                if (MapUtils.getBoundaryAreaSize(points) > 13320) {
                                    kit.showToast(getString(R.string.mapping_new_ai_land_task_error_oversize))
                                } else {
                                    onNewAILandTaskCallback?.onCreate("tree", points)
                                    fragmentKit.popFragment()
                                }
                            }
                            getString(R.string.mapping_common_tea_garden) -> {
                                onNewAILandTaskCallback?.onCreate("teaGarden", points)
                                fragmentKit.popFragment()
                            }
                        }
                    }
                }
                menuDialog.show(parentFragmentManager, "")

            }
        }

        // Both overlays are built here but are only attached to the map in onStart.
        crossHairMapOverlay = CrossHairMapOverlay(map)
        mapPickerOverlay = MapPickerOverlay(map)
        mapPickerOverlay.pickerWarming = AiLandPickerWarming()
        mapPickerOverlay.isPickable = false

    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        undoBtn.setOnClickListener {
            // Undo edits the overlay's own list in place. It removes the last point and disables
            // the button once the list is empty. A press on an empty list only disables the
            // button.
            val points = mapPickerOverlay.points
            if (points.isEmpty()) {
                undoBtn.isEnabled = false
            } else {
                //撤销当前点位
                points.removeAt(points.size - 1)
                if (points.isEmpty()) {
                    undoBtn.isEnabled = false
                }
            }
            // Redraws so the overlay shows the changed outline.
            map.invalidate()
        }

        recordBtn.setOnClickListener {
            val center: ILatLng = map.center
            // The new point is the current map center, which is under the crosshair. Three presses
            // at different centers give a triangle.
            mapPickerOverlay.points.add(LatLng(center.latitude, center.longitude))
            undoBtn.isEnabled = true
            map.invalidate()
        }
    }

    /**
     * Removes both overlays and brings back the main board. After 500 ms the map height becomes
     * the root height minus the AI land content height.
     */
    override fun onStop() {
        map.overlayManager.remove(crossHairMapOverlay)
        map.overlayManager.remove(mapPickerOverlay)

        mapHomeDelegate.showMainBoard()
        kit.runDelay(Runnable {
            val boardHeight = uiHelper.getDimens(R.dimen.mapping_main_ai_land_content_height).toInt()
            mapDelegate.setMapHeight(mapHomeDelegate.rootViewHeight - boardHeight)
        }, 500)

        super.onStop()
    }

    override fun onStart() {

        map.overlayManager.add(crossHairMapOverlay)
        map.overlayManager.add(mapPickerOverlay)

        // The map takes the root height minus the small board height. For example, a 1920 px root
        // with a 300 px board leaves 1620 px.
        val simpleHeight = uiHelper.getDimens(R.dimen.mapping_board_small).toInt()
        mapDelegate.setMapHeight(mapHomeDelegate.rootViewHeight - simpleHeight)
        mapHomeDelegate.hideMainBoard()

        super.onStart()
    }

    interface OnNewAILandTaskCallback {
        /**
         * recognitionType is "land", "tree" or "teaGarden", matching the three menu entries.
         */
        fun onCreate(recognitionType: String, points: MutableList<LatLng>)
    }
}
