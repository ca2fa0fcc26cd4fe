/*
 * Shows a bottom sheet that lists the host's mapping records as segments and keeps one row's
 * selection in step with the mapping manager and the map overlay. The host activity supplies the
 * manager and map through IMappingDelegate. A row click toggles its selection, pushes the selected
 * position to the manager and the overlay, and slides a delete menu in or out. Deletion asks for
 * confirmation before the manager removes its current record. Between onStart and onStop the sheet
 * listens for land updates and rebuilds the list.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.ui.adapter.SegmentAdapter
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

class SegmentDetailsDialogFragment : BaseSheetFragment(),
    MappingManager.OnLandUpdateListener {
    private lateinit var mappingDelegate: IMappingDelegate

    /**
     * Every use goes through a null check, so a null manager turns clicks, list refreshes and
     * deletion into no-ops.
     */
    private var mappingManager: MappingManager? = null
    private lateinit var map: IMap

    private lateinit var segmentRcv: RecyclerView
    private lateinit var menuVg: ViewGroup
    private lateinit var currentSegmentTv: TextView
    private lateinit var deleteBtn: Button
    private lateinit var noDataIv: ImageView
    private lateinit var segmentAdapter: SegmentAdapter

    /**
     * Invoked after each row click with the clicked position, whether the click selected or
     * deselected the row.
     */
    var onSegmentAction: OnSegmentAction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dragCloseEnable = false
        dimAmount = 0.25f
        // The host activity must implement IMappingDelegate; otherwise this cast throws a
        // ClassCastException while the sheet is being created.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }


    override fun getLayoutId(): Int = R.layout.mapping_dialog_segment_details

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        segmentRcv = container.findViewById(R.id.mapping_rv_segment_details_segment)
        menuVg = container.findViewById(R.id.mapping_vg_segment_details_menu)
        currentSegmentTv = container.findViewById(R.id.mapping_tv_segment_details_current)
        deleteBtn = container.findViewById(R.id.mapping_btn_segment_details_delete)
        noDataIv = container.findViewById(R.id.mapping_iv_segment_details_no_data)

        segmentRcv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        segmentAdapter = SegmentAdapter()
        segmentRcv.adapter = segmentAdapter

        segmentRcv.addItemDecoration(ItemSpaceDecoration(resources.getDimensionPixelSize(R.dimen.mapping_item_divider_4x)))

        // The menu starts pushed down by one button height, which hides it until a row is
        // selected.
        menuVg.translationY = uiHelper.getDimens(R.dimen.mapping_button_height)

        noDataIv.visibility = View.GONE
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        container.findViewById<ImageButton>(R.id.mapping_btn_segment_details_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    dismiss()
                }
            })

        segmentAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemClick(view: View, position: Int) {
                onSegmentItemClick(position)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })

        deleteBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val position = segmentAdapter.selector.singleSelectedPosition
                // A negative position means no row is selected, so the click does nothing.
                if (position < 0) {
                    return
                }
                // Passing -1 names no row, so the menu label resets and the menu slides back down
                // before the confirmation opens.
                updateMenu(-1)
                // After a 200 ms delay the confirmation dialog opens, and the selection and the
                // map highlight are cleared at once. The record itself is removed only when the
                // user confirms.
                kit.runDelay(object : Runnable {
                    override fun run() {
                        deleteCurrentSegment()
                        segmentAdapter.selector.clearSelections()
                        updateMap()
                    }
                }, 200)
            }

        })

    }

    private fun onSegmentItemClick(position: Int) {
        mappingManager?.let { sm ->
            val selector = segmentAdapter.selector

            // Toggles the clicked row, so a second click on a selected row deselects it.
            selector.setSelected(position, selector.isSelected(position).not())

            val record = segmentAdapter.data[position]
            // The selection is spoken only when this click selected the row, not when it cleared
            // it.
            if (selector.isSelected(position)) {
                kit.speak(getString(R.string.mapping_common_segment) + record.id + getString(R.string.mapping_is_selected))
            }

            // The manager receives the selector's single selected position, not the clicked
            // position, so its value follows the state after the toggle.
            sm.setSelectedRecord(selector.singleSelectedPosition)
            updateMenu(position)
            updateMap()

            onSegmentAction?.onSegmentClick(position)
        }
    }

    private fun updateMap() {
        val selector = segmentAdapter.selector
        val overlay = map.getOverlayManager()
            .getOverlay(SurveyLandOverlay::class.java.simpleName) as? SurveyLandOverlay
        overlay?.selectSegmentPosition = selector.singleSelectedPosition
        map.invalidate()
    }

    private fun updateMenu(position: Int) {
        val selector = segmentAdapter.selector
        val item = segmentAdapter.getItem(position)

        val endTranslateY: Float
        val startTranslateY: Float
        // The label and the slide direction are chosen from the row's current selection. For
        // example, with a 48 px button height, selecting a row animates the menu from 48 to 0, and
        // deselecting it animates from 0 to 48.
        if (selector.isSelected(position)) {
            currentSegmentTv.text =
                uiHelper.getString(R.string.mapping_survey_current_segment, item?.id.toString())
            startTranslateY = uiHelper.getDimens(R.dimen.mapping_button_height)
            endTranslateY = 0F
        } else {
            currentSegmentTv.text =
                uiHelper.getString(R.string.mapping_survey_current_segment, "--")
            startTranslateY = 0F
            endTranslateY = uiHelper.getDimens(R.dimen.mapping_button_height)
        }

        // The label has already been set, but no animation runs when the menu is already at its
        // target. This happens when the selection moves from one row to another while the menu
        // stays visible.
        if (menuVg.translationY == endTranslateY) {
            return
        }

        val animator = ObjectAnimator.ofFloat(startTranslateY, endTranslateY)
        animator.start()
        // Each animation frame copies the animated value into the menu's translationY, so the menu
        // follows the animator's interpolation.
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                menuVg.translationY = value
            }
        })

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            // Leave room at the bottom of the list while the menu is shown
            override fun onAnimationEnd(p0: Animator?) {
                // An end value of 0 means the menu is now showing. Reassigning the layout params
                // applies the new bottom margin to the list.
                if (endTranslateY == 0F) {
                    val layoutParams =
                        (requireView().findViewById<RecyclerView>(R.id.mapping_rv_segment_details_segment).layoutParams as? FrameLayout.LayoutParams)
                    if (layoutParams != null) {
                        layoutParams.bottomMargin =
                            uiHelper.getDimens(R.dimen.mapping_button_height).toInt()
                        requireView().findViewById<RecyclerView>(R.id.mapping_rv_segment_details_segment).layoutParams =
                            layoutParams
                    }
                } else {
                    val layoutParams =
                        (requireView().findViewById<RecyclerView>(R.id.mapping_rv_segment_details_segment).layoutParams as? FrameLayout.LayoutParams)
                    if (layoutParams != null) {
                        layoutParams.bottomMargin = 0
                        requireView().findViewById<RecyclerView>(R.id.mapping_rv_segment_details_segment).layoutParams =
                            layoutParams
                    }
                }
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so land updates reach the sheet only while it is
        // started.
        mappingManager?.addLandUpdateListener(this)
        updateSpotList()
        // A missing manager or a negative index selects nothing. In that case updateMenu keeps the
        // menu hidden.
        val index = mappingManager?.mappingRecordIndex ?: -1

        segmentAdapter.selector.setSelected(index, index >= 0)
        updateMenu(index)
        map.invalidate()
    }

    /**
     * Rebuilds the list and reselects the manager's current index. Unlike onStart, this does not
     * touch the menu or the overlay's selected segment; it only redraws the map.
     */
    override fun onUpdate(land: SurveyLand) {
        updateSpotList()
        val index = mappingManager?.mappingRecordIndex ?: -1
        segmentAdapter.selector.setSelected(index, index >= 0)
        map.invalidate()
    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this)
        super.onStop()
    }


    private fun updateSpotList() {
        mappingManager?.let { sm ->
            val records = sm.records
            // An empty record list shows the no-data image and clears the adapter, so no stale
            // rows remain visible.
            if (records.isEmpty()) {
                noDataIv.visibility = View.VISIBLE
                segmentAdapter.clear()
            } else {
                noDataIv.visibility = View.GONE
                segmentAdapter.setData(records)
            }
        }
    }


    /**
     * Shows a confirmation dialog; the deletion itself happens only in onYes.
     */
    private fun deleteCurrentSegment() {
        mappingManager?.let {
            val confirmDialog = ConfirmDialogFragment()
            confirmDialog.setIcon(R.drawable.xdk_ic_warning)
            confirmDialog.setMessage(getString(R.string.mapping_survey_remove_spot))
            confirmDialog.setCallback(object : DialogActionCallback {
                override fun onYes(dlg: XDialogFragment?) {
                    // Removes the manager's current mappingRecord rather than the adapter row. The
                    // removal, the spoken notice and the dismissal all happen only when that
                    // record is non-null.
                    it.mappingRecord?.apply {
                        it.removeRecord(this)
                        kit.speak(getString(R.string.mapping_common_spot) + id + getString(R.string.mapping_is_deleted))
                        dlg?.dismiss()
                    }
                }

            })
            confirmDialog.show(parentFragmentManager, "")
        }
    }

    /**
     * Lets the owner react to row clicks; it receives the adapter position of the clicked row.
     */
    interface OnSegmentAction {
        fun onSegmentClick(position: Int)
    }
}
