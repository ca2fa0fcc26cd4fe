/*
 * Shows the current mapping bound's points in a six-column grid as a bottom sheet where the user
 * can select one point, then insert a point before or after it or delete it. The host activity
 * must implement IMappingDelegate, which supplies the MappingManager and map in onCreate. Edits go
 * to onBoundEditListener after a 200 ms delay while the action menu slides away. The grid
 * refreshes in onStart and on every land update from the manager. The single selected position is
 * copied to the SurveyLandOverlay so the map highlights that point.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.animation.ObjectAnimator
import android.os.Bundle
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
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.mapping.enums.BoundEnum
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.ui.adapter.BoundPointAdapter

class BoundDetailsDialogFragment : BaseSheetFragment(),
    MappingManager.OnLandUpdateListener {
    /**
     * Receives insert and delete requests; when null, the buttons still collapse the menu, clear
     * the selection and refresh the map.
     */
    var onBoundEditListener: OnBoundEditListener? = null

    private lateinit var mappingDelegate: IMappingDelegate
    private var mappingManager: MappingManager? = null
    private lateinit var map: IMap

    private lateinit var boundPointAdapter: BoundPointAdapter

    private lateinit var boundsRcv: RecyclerView
    private lateinit var currentPointTv: TextView
    private lateinit var insertAfterBtn: Button
    private lateinit var insertBeforeBtn: Button
    private lateinit var deleteBtn: Button
    private lateinit var menuVg: ViewGroup
    private lateinit var noDataIv: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dragCloseEnable = false
        dimAmount = 0.25f
        // The cast throws ClassCastException if the host activity does not implement
        // IMappingDelegate.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_bound_details
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        boundsRcv = container.findViewById(R.id.mapping_rv_bound_details_bounds)
        currentPointTv = container.findViewById(R.id.mapping_tv_bound_details_current_point)
        insertAfterBtn = container.findViewById(R.id.mapping_btn_bound_details_insert_after)
        insertBeforeBtn = container.findViewById(R.id.mapping_btn_bound_details_insert_before)
        deleteBtn = container.findViewById(R.id.mapping_btn_bound_details_delete)
        menuVg = container.findViewById(R.id.mapping_vg_bound_details_menu)
        noDataIv = container.findViewById(R.id.mapping_vg_bound_details_no_data)

        // The same span count of 6 is passed to the spacing decoration below.
        boundsRcv.layoutManager = GridLayoutManager(context, 6)
        boundPointAdapter = BoundPointAdapter()
        boundsRcv.adapter = boundPointAdapter
        val decoration = GridSpacingItemDecoration(
            6,
            resources.getDimensionPixelSize(R.dimen.base_dimen_item_divider), true)
        boundsRcv.addItemDecoration(decoration)

        // Editing is disabled when there is no bound or the bound is calculated
        val mappingBound = mappingManager?.mappingBound
        // This check runs once per view creation, so the enabled state is not re-evaluated when
        // the bound changes later.
        if (mappingBound == null || mappingBound.type ==
            BoundEnum.CALCULATE.getType()) {
            deleteBtn.isEnabled = false
            insertBeforeBtn.isEnabled = false
            insertAfterBtn.isEnabled = false
        }
        // Hidden for now; updatePointList, called from onStart, decides whether the empty-state
        // image is shown.
        noDataIv.visibility = View.GONE
        // The menu starts pushed down by one button height, which is its collapsed state;
        // updateMenu animates between this offset and 0.
        menuVg.translationY = uiHelper.getDimens(R.dimen.mapping_button_height)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        container.findViewById<ImageButton>(R.id.mapping_btn_bound_details_close).setOnClickListener {
            dismiss()
        }

        boundPointAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(v: View, position: Int) {
                onPointItemClick(position)
            }

            override fun onItemChildClick(v: View, position: Int) {
            }

            override fun onItemLongClick(v: View, position: Int): Boolean {
                return false
            }
        })
        insertAfterBtn.setOnClickListener {
            // A negative value means no point is selected, so the click is ignored; the position
            // is captured now because the selection is cleared inside the delayed task.
            val selectedPosition = boundPointAdapter.selector.singleSelectedPosition
            if (selectedPosition < 0) {
                return@setOnClickListener
            }
            // -1 is never a selected position, so updateMenu takes its collapse branch and shows
            // "--".
            updateMenu(-1)
            kit.runDelay(Runnable {
                // Inserting after the point at index 2 records at index 3; the insert-before
                // button records at index 2 itself.
                onBoundEditListener?.recordBoundAt(selectedPosition + 1)
                boundPointAdapter.selector.clearSelections()
                // Runs after clearSelections, so the overlay receives the cleared position and
                // drops its highlight.
                updateMap()
            }, 200)
        }
        insertBeforeBtn.setOnClickListener {
            val selectedPosition = boundPointAdapter.selector.singleSelectedPosition
            if (selectedPosition < 0) {
                return@setOnClickListener
            }
            updateMenu(-1)
            kit.runDelay(Runnable {
                onBoundEditListener?.recordBoundAt(selectedPosition)
                boundPointAdapter.selector.clearSelections()
                updateMap()
            }, 200)
        }
        deleteBtn.setOnClickListener {
            val selectedPosition = boundPointAdapter.selector.singleSelectedPosition
            if (selectedPosition < 0) {
                return@setOnClickListener
            }
            updateMenu(-1)
            kit.runDelay(Runnable {
                onBoundEditListener?.onDeleteBoundPointAt(selectedPosition)
                boundPointAdapter.selector.clearSelections()
                updateMap()
            }, 200)
        }
    }

    override fun onStart() {
        super.onStart()
        mappingManager?.addLandUpdateListener(this)
        updatePointList()
    }

    override fun onUpdate(land: SurveyLand) {
        updatePointList()
    }

    override fun onStop() {
        // The selection is cleared before updateMap, so the map highlight does not outlive the
        // sheet.
        boundPointAdapter.selector.clearSelections()
        mappingManager?.removeLandUpdateListener(this)
        updateMap()
        super.onStop()
    }

    private fun onPointItemClick(position: Int) {
        val selector = boundPointAdapter.selector
        // Toggles the point, so tapping a selected point again deselects it and collapses the
        // menu.
        selector.setSelected(position, !selector.isSelected(position))
        updateMenu(position)
        updateMap()
    }

    fun updateMap() {
        val selector = boundPointAdapter.selector
        (map.overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName) as? SurveyLandOverlay)
            ?.selectBoundPointPosition = selector.singleSelectedPosition
        map.invalidate()
    }

    fun updateMenu(position: Int) {
        val selector = boundPointAdapter.selector
        val startY: Float
        // For example, if position 4 is selected, the label shows point 5 and the menu slides from
        // one button height up to 0.
        val targetY = if (selector.isSelected(position)) {
            currentPointTv.text = uiHelper.getString(R.string.mapping_survey_bound_cuurent_point, position + 1)
            startY = uiHelper.getDimens(R.dimen.mapping_button_height)
            0.0f
        } else {
            currentPointTv.text = uiHelper.getString(R.string.mapping_survey_bound_cuurent_point, "--")
            startY = 0.0f
            uiHelper.getDimens(R.dimen.mapping_button_height)
        }
        // Skips the animation when the menu is already in place, such as when switching between
        // selected points while it is open.
        if (menuVg.translationY == targetY) {
            return
        }

        // The animator has no target object, so the translation is applied through the update
        // listener below.
        val animator = ObjectAnimator.ofFloat(startY, targetY)
        animator.start()
        animator.addUpdateListener {
            menuVg.translationY = it.animatedValue as Float
        }
    }

    private fun updatePointList() {
        val bound = mappingManager?.mappingBound
        // A bound with no points is treated the same as no bound and shows the empty-state image.
        if (bound != null && bound.points.isNotEmpty()) {
            val pointList = bound.points
            boundPointAdapter.setData(pointList)
            noDataIv.visibility = View.GONE
        } else {
            boundPointAdapter.clear()
            noDataIv.visibility = View.VISIBLE
        }
    }

    /**
     * Positions are indices into the bound's point list as shown by the adapter.
     */
    interface OnBoundEditListener {
        fun onDeleteBoundPointAt(position: Int)
        fun recordBoundAt(position: Int)
    }
}
