/*
 * A bottom sheet that lists the survey spot records held by the activity's MappingManager. It lets
 * the user select one spot, highlight it on the map and delete it after confirming. The hosting
 * activity supplies the manager and the map in onCreate. Selection lives in the adapter's selector
 * and is copied into the manager's selected record, the SurveyLandOverlay's selectSpotPosition and
 * the sliding bottom menu. Between onStart and onStop the sheet listens for land updates,
 * rebuilding the list and re-applying the selection from the manager's mappingRecordIndex.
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
import com.ralranix.agri.mapping.ui.adapter.SpotAdapter
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

class SpotDetailsDialogFragment : BaseSheetFragment(), MappingManager.OnLandUpdateListener {
    private var mappingManager: MappingManager? = null
    private lateinit var mappingDelegate: IMappingDelegate
    private lateinit var map: IMap
    private lateinit var spotRcv: RecyclerView
    private lateinit var menuVg: ViewGroup
    private lateinit var currentSpotTv: TextView
    private lateinit var deleteBtn: Button
    private lateinit var noDataIv: ImageView
    private lateinit var spotAdapter: SpotAdapter

    /**
     * Optional host callback, called after every item click, whether the click selected or
     * deselected the item.
     */
    var onSpotAction: OnSpotAction? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isDragCloseEnable = false
        dimAmount = 0.25f
        // The hosting activity must implement IMappingDelegate, or this cast throws.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_spot_details
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        spotRcv = container.findViewById(R.id.mapping_rv_spot_details_spot)
        menuVg = container.findViewById(R.id.mapping_vg_spot_details_menu)
        currentSpotTv = container.findViewById(R.id.mapping_tv_spot_details_current)
        deleteBtn = container.findViewById(R.id.mapping_btn_spot_details_delete)
        noDataIv = container.findViewById(R.id.mapping_iv_spot_details_no_data)
        spotRcv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        spotAdapter = SpotAdapter()
        spotRcv.adapter = spotAdapter
        spotRcv.addItemDecoration(ItemSpaceDecoration(resources.getDimensionPixelSize(R.dimen.mapping_item_divider_3x)))
        // The menu starts shifted down by one button height, the same "nothing selected" position
        // that updateMenu slides it back to.
        menuVg.translationY = uiHelper.getDimens(R.dimen.mapping_button_height)
        noDataIv.visibility = View.GONE
    }

    override fun initListener(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        container.findViewById<ImageButton>(R.id.mapping_btn_spot_details_close).setOnClickListener {
            dismiss()
        }
        spotAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                onSpotItemClick(position)
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return true
            }
        })

        deleteBtn.setOnClickListener {
            val selector = spotAdapter.selector
            // A negative singleSelectedPosition means nothing is selected, so deleting is ignored.
            if (selector.singleSelectedPosition < 0) return@setOnClickListener
            updateMenu(-1)
            // After a 200 ms delay the confirmation dialog opens. The list selection and the map
            // highlight are cleared at once, without waiting for the user's answer. The removal
            // itself happens only in the dialog's onYes.
            kit.runDelay({
                deleteCurrentSpot()
                spotAdapter.selector.clearSelections()
                updateMap()
            }, 200)
        }

    }

    private fun onSpotItemClick(position: Int) {
        val selector = spotAdapter.selector
        // Clicking toggles the item. singleSelectedPosition is read back afterwards, so a click
        // that deselects passes the "none" value on to the manager.
        selector.setSelected(position,!selector.isSelected(position))
        val record = spotAdapter.data[position]
        if (selector.isSelected(position)) {
            // The spot id is spoken only when the click selected the item, not when it deselected
            // it.
            kit.speak(getString(R.string.mapping_common_spot)+record.id+getString(R.string.mapping_is_selected))
        }
        val selectPosition = selector.singleSelectedPosition
        // The manager keeps this index. deleteCurrentSpot removes the manager's mappingRecord, and
        // onStart and onUpdate read the index back as mappingRecordIndex.
        mappingManager?.setSelectedRecord(selectPosition)
        updateMenu(position)
        updateMap()
        onSpotAction?.onSpotClick(position)
    }

    fun updateMap(){
        val selector = spotAdapter.selector
        // The overlay is looked up by its class's simple name. If it is missing or of another
        // type, only the redraw runs.
        val landOverlay = map.overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName) as? SurveyLandOverlay
        landOverlay?.selectSpotPosition = selector.singleSelectedPosition
        map.invalidate()
    }

    private fun updateMenu(position: Int) {
        val selector = spotAdapter.selector
        val record: SurveyLand.Record? = spotAdapter.getItem(position)
        var fromValue: Float
        var toValue: Float
        // Slide the menu in when a spot is selected, out otherwise
        if (selector.isSelected(position)) {
            // If getItem returns null, the label shows the text "null" as the id.
            currentSpotTv.text = uiHelper.getString(R.string.mapping_survey_current_spot, "${record?.id}")
            fromValue = uiHelper.getDimens(R.dimen.mapping_button_height)
            toValue = 0f
        } else {
            currentSpotTv.text = uiHelper.getString(R.string.mapping_survey_current_spot, "--")
            fromValue = 0f
            toValue = uiHelper.getDimens(R.dimen.mapping_button_height)
        }
        // If the menu already sits at the target, nothing happens, so repeated calls such as the
        // one from onStart don't replay the slide.
        if (menuVg.translationY == toValue) return
        // The animator has no target and runs with its default duration. The update listener
        // copies each value into translationY, and it always starts from the fixed fromValue
        // rather than the menu's current offset.
        val animator = ObjectAnimator.ofFloat(fromValue, toValue)
        animator.start()
        animator.addUpdateListener { animator ->
            menuVg.translationY = animator.animatedValue as Float
        }
    }

    private fun deleteCurrentSpot() {
        val confirmDialog = ConfirmDialogFragment()
        confirmDialog.setIcon(R.drawable.xdk_ic_warning)
        confirmDialog.setMessage(getString(R.string.mapping_survey_remove_spot))
        confirmDialog.setCallback(object : DialogActionCallback {
            override fun onYes(dialogFragment: XDialogFragment?) {
                // The manager's current record is deleted, not an adapter position. If the manager
                // has no current record, nothing is removed and the dialog stays open.
                mappingManager?.mappingRecord?.also { record ->
                    mappingManager?.removeRecord(record)
                    kit.speak(getString(R.string.mapping_common_spot)+record.id+getString(R.string.mapping_is_deleted))
                    dialogFragment?.dismiss()
                }
            }
        })
        confirmDialog.show(parentFragmentManager, "")
    }

    override fun onStart() {
        super.onStart()
        // The listener is registered here and removed in onStop, so updates arrive only while the
        // sheet is started.
        mappingManager?.addLandUpdateListener(this)
        updateSpotList()

        // Without a manager, or with no selected record, the index is -1, so the selector is told
        // -1 is unselected and the menu is updated for position -1.
        val copyIndex = mappingManager?.mappingRecordIndex ?: -1
        val isDone = copyIndex >= 0
        spotAdapter.selector.setSelected(copyIndex, isDone)
        updateMenu(copyIndex)
        map.invalidate()
    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this)
        super.onStop()
    }

    /**
     * The list and the selection are rebuilt from the manager, but the menu and the overlay's
     * selectSpotPosition are left as they were.
     */
    override fun onUpdate(land: SurveyLand) {
        updateSpotList()

        val copyIndex = mappingManager?.mappingRecordIndex ?: -1
        spotAdapter.selector.setSelected(copyIndex, copyIndex >= 0)
        map.invalidate()
    }

    private fun updateSpotList(){
        val records = mappingManager?.records
        // A missing manager or an empty record list shows the no-data image and empties the
        // adapter.
        if (records.isNullOrEmpty()) {
            noDataIv.visibility = View.VISIBLE
            spotAdapter.clear()
        } else {
            noDataIv.visibility = View.GONE
            spotAdapter.setData(records)
        }
    }


    /**
     * The host implements this to learn about clicks, receiving the adapter position that was
     * clicked.
     */
    interface OnSpotAction {
        fun onSpotClick(position: Int)
    }
}
