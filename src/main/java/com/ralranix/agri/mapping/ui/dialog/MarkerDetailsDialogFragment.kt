/*
 * Shows a bottom sheet listing the survey markers held by the mapping manager in a six-column
 * grid, and lets the user select one to rename or delete it. Tapping a grid item toggles its
 * selection, slides the action menu in or out, moves the map camera to the marker's first point
 * and tells the land overlay which marker to highlight. The rename and delete buttons collapse the
 * menu, wait 200 ms, then open a dialog that calls the manager. The list is filled from the
 * manager on start and again on each land update while the sheet is started; stopping it
 * unregisters the listener and clears the highlight.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.GridSpacingItemDecoration
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.ui.adapter.MarkerAdapter
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

class MarkerDetailsDialogFragment : BaseSheetFragment(),
    MappingManager.OnLandUpdateListener {

    private lateinit var renameBtn: Button
    private lateinit var deleteBtn: Button
    private lateinit var currentMarkerTv: TextView
    private lateinit var currentMarkerNameTv: TextView
    private lateinit var noDataIv: ImageView
    private lateinit var menuVg: ViewGroup
    private lateinit var markersRcv: RecyclerView
    lateinit var markerAdapter: MarkerAdapter
    private lateinit var mappingDelegate: IMappingDelegate
    private lateinit var map: IMap
    private var mappingManager: MappingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dragCloseEnable = false
        dimAmount = 0.25F
        // The host activity must implement IMappingDelegate, or this cast throws; the manager and
        // map used by every later method come from it here.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_marker_details
    }

    override fun initView(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        markersRcv = container.findViewById(R.id.mapping_rv_marker_details_marker)
        menuVg = container.findViewById(R.id.mapping_vg_marker_details_menu)
        currentMarkerTv = container.findViewById(R.id.mapping_tv_marker_details_current)
        deleteBtn = container.findViewById(R.id.mapping_btn_marker_details_delete)
        renameBtn = container.findViewById(R.id.mapping_btn_marker_details_rename)
        currentMarkerNameTv = container.findViewById(R.id.mapping_tv_marker_details_current_name)
        noDataIv = container.findViewById(R.id.mapping_iv_marker_details_no_data)

        // The span count of 6 must match the first argument of the spacing decoration below so the
        // spacing lines up with the columns.
        markersRcv.layoutManager = GridLayoutManager(context, 6)
        markerAdapter = MarkerAdapter()
        markersRcv.adapter = markerAdapter
         val gsid = GridSpacingItemDecoration(
             6,
            resources.getDimensionPixelSize(R.dimen.base_dimen_item_divider),
            true
        )
        markersRcv.addItemDecoration(gsid)

        // The menu starts pushed down by one button height, which is the hidden position that
        // updateMenu slides it back to.
        menuVg.translationY = uiHelper.getDimens(R.dimen.mapping_button_height)
        noDataIv.visibility = View.GONE
    }

    override fun initListener(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        container.findViewById<ImageButton>(R.id.mapping_btn_marker_details_close).setOnClickListener {
            dismiss()
        }

        markerAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener{
            override fun onItemChildClick(view: View, position: Int) {
            }
            override fun onItemClick(view: View, position: Int) {
                onMarkerItemClick(position)
            }
            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })


        deleteBtn.setOnClickListener {
            // A negative value means no single item is selected, so the button does nothing; the
            // position is captured now because the delayed block clears the selection.
            val target = markerAdapter.selector.singleSelectedPosition
            if(target < 0){
                return@setOnClickListener
            }

            // Collapse the menu first, then act once the animation has had time to run
            updateMenu(-1)
            kit.runDelay({
                // The confirm dialog is only shown here, so the selection is cleared and the
                // highlight removed as soon as it opens, whatever the user answers.
                deleteMarkerPointAt(target)
                markerAdapter.selector.clearSelections()
                updateMap()
            }, 200)
        }

        renameBtn.setOnClickListener {
            val target = markerAdapter.selector.singleSelectedPosition
            if(target < 0){
                return@setOnClickListener
            }
            updateMenu(-1)
            kit.runDelay({
                // Rename happens inside the dialog's apply callback; this block only opens it and
                // resets the selection, menu and highlight straight away.
                renameMarker(target)
                markerAdapter.selector.clearSelections()
                updateMenu(-1)
                updateMap()
            }, 200)
        }
    }

    private fun onMarkerItemClick(position: Int) {
        val selector = markerAdapter.selector
        // The selection is toggled before updateMenu and updateMap run, so both read the new
        // state.
        selector.setSelected(position, !selector.isSelected(position))
        updateMenu(position)
        updateMap()
        val targetMarker = markerAdapter.getItem(position) ?: return
        val points = targetMarker.points
        // A marker with no points leaves the camera where it is.
        if (points.isEmpty()) {
            return
        }
        val point = points[0]
        map.camera.center = LatLng(point.latitude, point.longitude)
    }

    /**
     * The overlay is looked up by its class's simple name; if none is registered, no highlight is
     * set, but the map is still redrawn.
     */
    internal fun updateMap() {
        val selector = markerAdapter.selector
        val overlay = map.getOverlayManager().getOverlay(
            SurveyLandOverlay::class.java.simpleName
        ) as? SurveyLandOverlay
        // When nothing is selected this passes the selector's negative value.
        overlay?.selectMarkerPosition = selector.singleSelectedPosition
        map.invalidate()
    }

    internal fun updateMenu(position: Int) {
        val selector = markerAdapter.selector
        val targetMarker = markerAdapter.getItem(position)
        val selected = selector.isSelected(position)
        val fromY: Float
        val toY: Float
        // Selected slides the menu from one button height up to 0; unselected slides it from 0
        // down to that height.
        if (selected) {
            currentMarkerTv.text =
                uiHelper.getString(R.string.mapping_survey_current_marker, "${targetMarker?.id}")
            currentMarkerNameTv.text = targetMarker?.name
            fromY = uiHelper.getDimens(R.dimen.mapping_button_height)
            toY = 0f
        } else {
            currentMarkerTv.text =
                uiHelper.getString(R.string.mapping_survey_current_marker, "--")
            currentMarkerNameTv.text = ""
            fromY = 0f
            toY = uiHelper.getDimens(R.dimen.mapping_button_height)
        }
        // The labels are already updated when this returns early. With a 48 px button height,
        // selecting a second item while the menu is at 0 gives toY 0, so only the texts change and
        // there is no animation.
        if (menuVg.translationY == toY) {
            return
        }
        // The animator has no target object, so the update listener below is what moves the menu;
        // it is added after start but still gets the frames that follow.
        val animator = ObjectAnimator.ofFloat(fromY, toY)
        animator.start()
        animator.addUpdateListener {
            val value = (it.animatedValue as Float)
            menuVg.translationY = value
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and removing in onStop means onUpdate only refreshes the list
        // while the sheet is started.
        mappingManager?.addLandUpdateListener(this)
        updateMarkerList()
    }

    override fun onUpdate(land: SurveyLand) {
        updateMarkerList()
    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this)
        // Clearing the selection and redrawing here stops the map from keeping a marker
        // highlighted after the sheet is closed.
        markerAdapter.selector.clearSelections()
        updateMap()
        super.onStop()
    }

    private fun updateMarkerList() {
        val markers = mappingManager?.markers
        // A missing manager is treated the same as an empty list: the no-data image shows and the
        // adapter is emptied.
        if (markers == null || markers.isEmpty()) {
            noDataIv.visibility = View.VISIBLE
            markerAdapter.clear()
        } else {
            noDataIv.visibility = View.GONE
            markerAdapter.setData(markers)
        }
    }

    internal fun renameMarker(position: Int) {
        // With no manager, the rename is skipped without any message.
        val manager = mappingManager ?: return
        // This index must still be valid in the adapter's data when the delayed block runs.
        val targetMarker = markerAdapter.data[position]

        val dialog = EditTextDialog()
        dialog.title = getString(R.string.mapping_common_rename)
        dialog.text = targetMarker.name
        dialog.setOnApplyListener(object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                // An empty name only shows a toast; the marker keeps its old name.
                if (TextUtils.isEmpty(text)) {
                    kit.showToast(getString(R.string.mapping_survey_marker_rename_empty_name))
                } else {
                    manager.renameMarkerAt(position, text)
                }
            }
        })
        dialog.show(fragmentManager)
    }

    internal fun deleteMarkerPointAt(position: Int) {
        val manager = mappingManager ?: return
        ConfirmDialogFragment().also {
            it.setIcon(R.drawable.xdk_ic_warning)
            it.setMessage(getString(R.string.mapping_survey_delete_marker))
            it.setCallback(object : DialogActionCallback {
                override fun onYes(fragment: XDialogFragment?) {
                    // The marker at the captured position is removed only after the user confirms;
                    // then a spoken notice made of two joined strings is played and the dialog is
                    // dismissed.
                    manager.removeMarkerAt(position)
                    kit.speak(getString(R.string.mapping_common_marker) + getString(R.string.mapping_is_deleted))
                    fragment?.dismiss()
                }
            })
        }.show(fragmentManager)
    }
}
