/*
 * A bottom sheet that lists the host activity's no-spray zones from its MappingManager in a
 * three-column grid, lets the user select one to highlight and centre it on the map, and deletes
 * it after a confirmation. onStart registers the sheet for land updates, fills the list and
 * restores the manager's selected index; onStop unregisters it. A click toggles the item in the
 * adapter's selector, then pushes the single selected position to the manager and to the
 * SurveyLandOverlay. It also slides the delete menu in or out. The adapter's selector is the state
 * every method reads.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.ui.adapter.NoSprayAdapter
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

class NoSprayDetailsDialogFragment : BaseSheetFragment(), MappingManager.OnLandUpdateListener {

    private lateinit var mappingDelegate: IMappingDelegate
    private var mappingManager: MappingManager? = null
    private lateinit var map: IMap
    private lateinit var noSprayRcv: RecyclerView
    private lateinit var  menuVg: ViewGroup
    private lateinit var currentNoSprayTv: TextView
    private lateinit var deleteBtn: Button
    private lateinit var noDataIv: ImageView
    private lateinit var noSprayAdapter: NoSprayAdapter

    /**
     * Set through setOnNoSprayAction; a later call replaces the earlier callback.
     */
    private var onNpSprayAction:((index: Int) ->Unit) ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dragCloseEnable = false
        dimAmount = 0.25f

        // The host activity must implement IMappingDelegate; otherwise this cast throws
        // ClassCastException.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()

    }

    override fun getLayoutId(): Int {
       return R.layout.mapping_dialog_no_spray_details
    }

    override fun initView(inflater: LayoutInflater, root: View, savedInstanceState: Bundle?) {
        noSprayRcv = root.findViewById<RecyclerView>(R.id.mapping_rv_no_spray_details_no_spray)
        menuVg = root.findViewById(R.id.mapping_vg_no_spray_details_menu)
        currentNoSprayTv = root.findViewById(R.id.mapping_tv_no_spray_details_current)
        deleteBtn = root.findViewById(R.id.mapping_btn_no_spray_details_delete)
        noDataIv = root.findViewById(R.id.mapping_iv_no_spray_details_no_data)

        noSprayRcv.layoutManager = GridLayoutManager(context, 3)
        noSprayAdapter = NoSprayAdapter().also {
            noSprayRcv.adapter = it
            noSprayRcv.addItemDecoration(ItemSpaceDecoration(resources.getDimensionPixelSize(R.dimen.mapping_item_divider_3x)))
        }

        // The menu starts pushed down by one button height, which hides it; updateMenu animates
        // translationY between this height and 0.
        menuVg.translationY = getUiHelper().getDimens(R.dimen.mapping_button_height)

    }

    override fun initListener(inflater: LayoutInflater, root: View, savedInstanceState: Bundle?) {
        root.findViewById<ImageButton>(R.id.mapping_btn_no_spray_details_close).setOnClickListener { dismiss() }
        noSprayAdapter.setOnItemTouchEventListener(object:OnItemTouchEventListener{
            override fun onItemChildClick(view: View, position: Int) {}

            override fun onItemClick(view: View, position: Int) {
                onNoSprayItemClick(position)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })

        deleteBtn.setOnClickListener {
            val selector = noSprayAdapter.selector
            val position = selector.singleSelectedPosition
            // A negative position means nothing is selected, so the click is ignored.
            if (position < 0) return@setOnClickListener
            // The menu is updated at once, while the confirm dialog appears 200 ms later.
            // Selections are cleared right after the dialog is shown, not after the user answers,
            // so the map loses its highlight even if the user declines.
            updateMenu(-1)
            getKit().runDelay(Runnable {
                deleteCurrentNoSpray()
                noSprayAdapter.selector.clearSelections()
                updateMap()
            }, 200L)
        }

    }

    private fun onNoSprayItemClick(position: Int) {
        val selector = noSprayAdapter.selector
        // This toggles the clicked item, so clicking a selected item deselects it. The manager
        // then gets singleSelectedPosition rather than the raw position.
        selector.setSelected(position, !selector.isSelected(position))
        // Every adapter item must be a SurveyLand.NoSpray, or this cast throws.
        val noSpray = noSprayAdapter.data[position] as SurveyLand.NoSpray
        if (selector.isSelected(position)) {
            getKit().speak(getString(R.string.mapping_common_no_spray) + "${noSpray.id}" + getString(R.string.mapping_is_selected))
        }
        val index = selector.singleSelectedPosition
        mappingManager?.setSelectedNoSpray(index)
        updateMenu(position)
        // The zoom reads the manager's mappingNoSpray, so it runs only after setSelectedNoSpray
        // has been called.
        zoomToCurrentNoSpray()
        updateMap()
        // The callback gets the clicked position even when the click deselected it.
        onNpSprayAction?.invoke(position)
    }

    fun updateMap() {
        val selector = noSprayAdapter.selector
        // The overlay is looked up by its simple class name. If no such overlay exists, the map is
        // only invalidated.
        val overlay = map.overlayManager.getOverlay(SurveyLandOverlay::class.java.simpleName) as? SurveyLandOverlay
        overlay?.selectNoSprayPosition = selector.singleSelectedPosition
        map.invalidate()
    }

    /**
     * A selected position slides the menu from button height to 0 and shows the zone id. Any other
     * position slides it from 0 down to button height and shows "--". The animation always starts
     * from these fixed values, not from the current translationY.
     */
    fun updateMenu(position: Int) {
        val selector = noSprayAdapter.selector
        val item = noSprayAdapter.getItem(position)
        var endValue = 0f
        var startValue = 0f
        val isSelected = selector.isSelected(position)
        if (isSelected) {
            startValue = getUiHelper().getDimens(R.dimen.mapping_button_height)
            val text = (getUiHelper().getString(R.string.mapping_survey_current_no_spray, "${item?.id}"))
            currentNoSprayTv.text = text
        } else {
            val text = (getUiHelper().getString(R.string.mapping_survey_current_no_spray, "--"))
            currentNoSprayTv.text = text
            endValue = getUiHelper().getDimens(R.dimen.mapping_button_height)
        }
        // The method returns early when the menu already rests at the target. For example,
        // selecting another zone while the menu sits at 0 only updates the text.
        if (menuVg.translationY == endValue) return
        val valueAnimator = ObjectAnimator.ofFloat(startValue, endValue)
        valueAnimator.start()
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val animatedValue = valueAnimator.animatedValue as Float
                menuVg.translationY = animatedValue
            }
        })
    }

    override fun onStart() {
        super.onStart()
        mappingManager?.addLandUpdateListener(this)
        updateNoSprayList()
        // If there is no manager, -1 is used, so setSelected is called with false and updateMenu
        // takes the unselected branch.
        val mappingNoSprayIndex = mappingManager?.mappingNoSprayIndex?:-1
        noSprayAdapter.selector.setSelected(mappingNoSprayIndex,mappingNoSprayIndex>=0)
        updateMenu(mappingNoSprayIndex)


    }

    override fun onStop() {
        mappingManager?.removeLandUpdateListener(this)
        super.onStop()
    }

    /**
     * Only the list is refreshed here; the selection and the menu are not re-synced.
     */
    override fun onUpdate(land: SurveyLand) {
        updateNoSprayList()
    }

    /**
     * 更新禁喷区列表
     */
    private fun updateNoSprayList() {
        val noSprays = mappingManager?.noSprays
        // Both null and empty show the no-data image and clear the adapter.
        if (noSprays.isNullOrEmpty()) {
            noDataIv.visibility = View.VISIBLE
            noSprayAdapter.clear()
        } else {
            noDataIv.visibility = View.GONE
            noSprayAdapter.setData(noSprays)
        }
    }

    private fun zoomToCurrentNoSpray(){
        val noSpray = mappingManager?.mappingNoSpray?: return
        val circle = MapUtils.getMinBoundCircle(noSpray.points)
        // An exactly 0.0 latitude or longitude is treated as no result, and the camera is left
        // where it is.
        if (circle.centerLat!=0.0&&circle.centerLng!=0.0){
            map.getCamera().setCenter(LatLng(circle.centerLat,circle.centerLng))
        }
    }
    /**
     * 确认删除禁喷区
     */
    fun deleteCurrentNoSpray() {
        val confirmDialog = ConfirmDialogFragment()
        confirmDialog.setIcon(R.drawable.xdk_ic_warning)
        confirmDialog.setMessage(getString(R.string.mapping_survey_remove_no_spray))
        confirmDialog.setCallback(object : DialogActionCallback {
            override fun onYes(dialogFragment: XDialogFragment?) {
                // The zone is read from the manager when the user confirms, not captured at click
                // time. If none is current, the dialog stays open.
                val noSpray = mappingManager?.mappingNoSpray ?: return
                mappingManager?.removeNoSpray(noSpray)
                getKit().speak(getString(R.string.mapping_common_no_spray) + "${noSpray.id}" + getString(R.string.mapping_is_deleted))
                dialogFragment?.dismiss()
            }
        })
        confirmDialog.show(parentFragmentManager, "")


    }

    /**
     * Registers the listener that onNoSprayItemClick invokes after each item click.
     */
    fun setOnNoSprayAction(action: ((index:Int)->Unit)){
        this.onNpSprayAction = action
    }
}
