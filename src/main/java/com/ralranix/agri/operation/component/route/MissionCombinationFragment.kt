/*
 * Shows a horizontal strip of lands collected for a combined mission and accepts lands dragged
 * onto its root layout. While a drag is over layout_combination_root, the root's isSelected is
 * toggled to highlight it. On drop, an ILand local state goes to addLand, which checks the route
 * type, compares the spray width with the first land, caps the list at five and skips duplicate
 * ids before appending to the adapter. OperationGlobal.missionCombinationActivated is set true on
 * every resume and false when the close button removes the fragment.
 */
package com.ralranix.agri.operation.component.route

import android.content.Context
import android.os.Bundle
import android.view.DragEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.view.recyclerview.MarginItemDecoration

import es.dmoral.toasty.Toasty
import kotlin.math.abs
import androidx.recyclerview.widget.RecyclerView

class MissionCombinationFragment: BaseFragment() {

    private val adapter = CombinationTargetAdapter()

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_mission_combination
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_target).addItemDecoration(MarginItemDecoration(8))
        // Inside this block, adapter means RecyclerView.adapter, so the fragment's own adapter
        // field is reached through the qualified this.
        with(requireView().findViewById<RecyclerView>(R.id.rv_target)) {
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@MissionCombinationFragment.adapter
        }
        requireView().findViewById<View>(R.id.btn_close).setOnClickListener {
            OperationGlobal.missionCombinationActivated = false
            closeFragment()
        }
        requireView().findViewById<View>(R.id.layout_combination_root).setOnDragListener(object : View.OnDragListener {
            override fun onDrag(view: View?, event: DragEvent?): Boolean {
                // A null event returns false, which declines the drag.
                val action = event?.action ?: return false
                val x = event.x
                val y = event.y
                when (action) {
                    // Returning true for ACTION_DRAG_STARTED tells the framework this view wants
                    // the rest of the drag's events, including the drop.
                    DragEvent.ACTION_DRAG_STARTED,
                    DragEvent.ACTION_DRAG_LOCATION -> {
                        return true
                    }
                    // Entering the root highlights it, and EXITED or ENDED clears the highlight
                    // again.
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        requireView().findViewById<View>(R.id.layout_combination_root).isSelected = true
                        return true
                    }
                    DragEvent.ACTION_DRAG_EXITED -> {
                        requireView().findViewById<View>(R.id.layout_combination_root).isSelected = false
                        return true
                    }
                    DragEvent.ACTION_DROP -> {
                        // The dragged object arrives as the drag's local state, which Android
                        // passes only within the same activity. The drop is reported as handled
                        // whatever addLand returns.
                        val localContent = event.localState
                        if (localContent != null && localContent is ILand) {
                            if (addLand(localContent, view!!.context)) return true
                        } else if (localContent != null && localContent is Uav){
                            if (adapter.itemCount > 0) {

                            }
                        }
                        return true
                    }
                    DragEvent.ACTION_DRAG_ENDED -> {
                        // Clearing the highlight here as well means the root never stays selected
                        // after any drag finishes.
                        requireView().findViewById<View>(R.id.layout_combination_root).isSelected = false
                        return true
                    }
                }

                return false
            }
        })
    }

    private fun closeFragment() {
        // Removes only this fragment. If the fragment is not attached, fragmentManager is null and
        // nothing happens.
        val fm =fragmentManager
        fm?.beginTransaction()?.remove(this)?.commit()
    }

    override fun onResume() {
        super.onResume()
        // The flag is raised on every resume and lowered only by the close button.
        OperationGlobal.missionCombinationActivated = true
    }

    /**
     * Returns true when the land was rejected with an error toast. It returns false otherwise,
     * including when nothing is added because the list already holds five lands or the same id.
     */
    private fun addLand(land: ILand, context: Context): Boolean {
        if (land.type != ILand.LAND_STANDARD) {
            KitUtil.showErrorToast(Res.getString(R.string.multi_land_warning_need_standard_route))
            return true
        }
        if (adapter.itemCount > 0) {
            // The first entry is the reference that every later land's spray width is compared to.
            val existLand = adapter.getItem(0)
            if (existLand != null) {
                val existSpray = existLand.sprayWidth
                // Widths may differ by at most 0.2. With an existing width of 5.0, a land of 5.15
                // passes (difference 0.15) and 5.3 is rejected (difference 0.3).
                if (abs(existSpray - land.sprayWidth) > 0.2) {
                    Toasty.error(context, Res.getString(R.string.operation_0228_276, existSpray)).show()
                    return true
                }
            }

        }
        // At most five lands are kept, so a sixth drop is ignored without a message.
        if (adapter.itemCount < 5) {
            val select = adapter.data.find {
                it.id == land.id
            }
            if (select == null) {
                adapter.addData(land)
                adapter.notifyDataSetChanged()
            }
        }
        return false
    }

}
