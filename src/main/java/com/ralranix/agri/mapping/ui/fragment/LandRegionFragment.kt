/*
 * Shows split land regions as a horizontal list that can be reordered by dragging, and links a
 * tapped item to the selected region on the map's split-land overlay. onCreate reads the manager
 * and map from the host activity. initView builds the list, initListener wires the close button,
 * dragging and clicks, and initData chooses between the empty placeholder and the data. Regions
 * come in through setLandRegions. Any drag marks the fragment changed, so onStop saves through the
 * manager.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.delegae.IRecordDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SplitLandOverlay
import com.ralranix.agri.mapping.model.SplitRegion
import com.ralranix.agri.mapping.ui.adapter.LandRegionAdapter
import java.util.Collections

class LandRegionFragment : BaseFragment() {

    private lateinit var noDataIv: ImageView
    private lateinit var closeBtn: ImageButton
    private lateinit var regionsRcv: RecyclerView
    private var mappingManager: MappingManager? = null
    private val landRegionAdapter = LandRegionAdapter()
    /**
     * Set by every onMove call and read in onStop to decide whether to save; nothing resets it.
     */
    private var change = false

    private lateinit var mappingDelegate: IMappingDelegate
    private lateinit var recordDelegate: IRecordDelegate
    private lateinit var map: IMap
    /**
     * Starts empty, so initData shows the placeholder unless setLandRegions ran first.
     */
    private var splitRegions: MutableList<SplitRegion> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement both delegate interfaces, or these casts throw.
        mappingDelegate = activity as IMappingDelegate
        recordDelegate = activity as IRecordDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_fragment_land_region
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        regionsRcv = container.findViewById(R.id.mapping_rcv_land_region_menu_regions)
        noDataIv = container.findViewById(R.id.mapping_iv_land_region_no_date)
        closeBtn = container.findViewById(R.id.mapping_btn_land_region_menu_close)

        regionsRcv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        regionsRcv.adapter = landRegionAdapter

        // The divider dimension is truncated to whole pixels by toInt.
        val itemDecoration = ItemSpaceDecoration((uiHelper.getDimens(R.dimen.mapping_item_divider)).toInt())
        regionsRcv.addItemDecoration(itemDecoration)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        closeBtn.setOnClickListener { fragmentKit.removeFragment(this) }

        val helper = ItemTouchHelper(object : ItemTouchHelper.Callback() {


            // Dragging is allowed in all four directions. Swipe flags are declared, but
            // isItemViewSwipeEnabled returns false, so a swipe never starts.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
                val dragFlags =
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, ItemTouchHelper.START or ItemTouchHelper.END)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {

                val fromPosition: Int = viewHolder.adapterPosition
                val toPosition: Int = target.adapterPosition
                val size = splitRegions.size

                // A position is -1 when the holder has no adapter position, so the swap is skipped
                // for that or any out-of-range index. Each callback usually moves one step to a
                // neighbour: dragging item 0 past item 1 swaps indices 0 and 1, and repeated swaps
                // carry the item along.
                if (fromPosition > -1 && fromPosition < size && toPosition > -1 && toPosition < size) {
                    Collections.swap(splitRegions, fromPosition, toPosition)
                }

                // Selection is tracked by index, so after a reorder it would point at a different
                // region; both the list selection and the overlay selection are cleared.
                landRegionAdapter.selector.clearSelections()
                try {
                    // The overlay is found by its simple class name; if it is missing or of
                    // another type, the safe cast gives null. Errors from the map are only
                    // printed.
                    val overlay =
                        map.overlayManager.getOverlay(SplitLandOverlay::class.java.simpleName) as? SplitLandOverlay
                    overlay?.setSelectRegion(-1)
                    map.invalidate()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The adapter is told of the move even when the swap above was skipped.
                landRegionAdapter.notifyItemMoved(fromPosition, toPosition)
                change = true
                // Returning true reports the move to ItemTouchHelper as accepted.
                return true

            }

            override fun onSwiped(viewHolder: ViewHolder, direction: Int) {

            }


            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

        })
        helper.attachToRecyclerView(regionsRcv)

        landRegionAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {

                // Clicks on items that aren't a SplitRegion are ignored.
                landRegionAdapter.getItem(position) as? SplitRegion ?: return

                // The list index is passed on unchanged as the overlay's region index.
                landRegionAdapter.selector.setSelected(position, true)
                try {
                    val overlay =
                        map.overlayManager.getOverlay(SplitLandOverlay::class.java.simpleName) as? SplitLandOverlay
                    overlay?.setSelectRegion(position)
                    map.invalidate()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

        })

    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        // The placeholder shows only when there are no regions at the time the view is built.
        if (splitRegions.isEmpty()) {
            noDataIv.visibility = View.VISIBLE
        } else {
            noDataIv.visibility = View.GONE
        }
        landRegionAdapter.setData(splitRegions)

    }

    override fun onStop() {
        // Saves only after at least one drag; since the flag stays set, every later stop saves
        // too.
        if (change) {
            mappingManager?.save()
        }
        super.onStop()
    }

    fun setLandRegions(splitRegions: MutableList<SplitRegion>) {
        // Holds the caller's list itself, so drag swaps reorder the caller's list as well.
        this.splitRegions = splitRegions
        landRegionAdapter.setData(splitRegions)
    }

}
