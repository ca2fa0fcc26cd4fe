/*
 * Bottom sheet for choosing which of a land's vector sections a route uses, in what order, in
 * which direction, and whether altitude is used. On creation it turns option.selectedIndexes into
 * the land's matching sections and lists them. Dragging a row reorders it, swiping removes it, the
 * swap button flips a section's direction, and the switch sets option.useAltitude. Each edit
 * writes straight into option or the section and then calls onChangeListener. Because of that,
 * land, option and onChangeListener must be assigned before the view is built.
 */
package com.ralranix.agri.operation.component.route.drawer.vector.v2

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgress
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IVectorSection
import com.ralranix.agri.operation.component.route.drawer.CustomSheetDialog
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.view.RecyclerViewNanny
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.ralranix.agri.operation.view.recyclerview.MarginItemDecoration

import java.util.Collections

class VectorRouteRangeOptionDialog : CustomSheetDialog() {

    /**
     * The lateinit fields below are read in initView and in the touch callbacks, so they throw if
     * the caller has not set them by then.
     */
    lateinit var land: ILand
    lateinit var option: VectorRoute.Option
    lateinit var project: RouteProject

    /**
     * Takes no arguments and is called after every edit, so a listener has to re-read option
     * itself.
     */
    lateinit var onChangeListener: () -> Unit


    /**
     * Created on first use; initQueueView binds it to the list before initView gives it data.
     */
    private val queueAdapter by lazy { VectorQueueAdapter() }
    private val queueNanny = RecyclerViewNanny()

    private var progressArray: List<ContractLandRouteProgress.Target>? = null

    override fun getLayoutId(): Int = R.layout.operation_route_project_vector_range

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val option = option
        // Binds the adapter and the touch helper first, so setNewData below fills a list that is
        // already attached.
        initQueueView()
        val list = arrayListOf<IVectorSection>()
        // Indexes outside 0 until vectorSection.size are skipped but stay in option. With 5
        // sections, a selection of [3, 7, -1, 0] shows section 3, then section 0.
        for (index in 0 until option.selectedIndexes.size) {
            val i = option.selectedIndexes[index].toInt()
            if (i <= -1) continue
            if (i >= land.vectorSection.size) continue
            list.add(land.vectorSection[i])
        }

        queueAdapter.setNewData(list)

        val sw = view.findViewById<SwitchCompat>(R.id.sw_use_altitude)
        // The checked state is set before the listener is attached, so this initial value does not
        // call onChangeListener.
        sw.isChecked = option.useAltitude
        view.findViewById<SwitchCompat>(R.id.sw_use_altitude).setOnCheckedChangeListener { _, _ ->
            val sw = view.findViewById<SwitchCompat>(R.id.sw_use_altitude)

            option.useAltitude = sw.isChecked
            onChangeListener.invoke()
        }
    }

    /**
     * Uses view!!, so it can only run once the fragment view exists, as it does when called from
     * initView.
     */
    private fun initQueueView() {
        val rv = view!!.findViewById<RecyclerView>(R.id.rv_queue)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rv_queue).addItemDecoration(MarginItemDecoration(8))
        rv.itemAnimator = null
        queueAdapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_queue))
        queueNanny.setEmptyView(view!!.findViewById<TextView>(R.id.tv_rv_queue_empty))
        queueNanny.attachTo(view!!.findViewById<RecyclerView>(R.id.rv_queue))

        // Vertical drag reorders the queue, horizontal swipe removes an item
        val queueTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
                return makeMovementFlags(dragFlags, swipeFlags)
            }

            // ItemTouchHelper calls this once per neighbour passed, so swapping the two positions
            // is enough to move an item step by step. The same two sections swap places in
            // option's selection, which the route is built from.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                val indexes = option.selectedIndexes
                // Row positions need not match positions in selectedIndexes when invalid indexes
                // were skipped. So each row's section is mapped back to its land index, and that
                // value is then looked up in the selection. For example, with a selection of [2,
                // 0, 1], dragging row 0 onto row 1 gives [0, 2, 1].
                Collections.swap(indexes, indexes.indexOf(land.vectorSection.indexOf(queueAdapter.data[fromPosition])),
                    indexes.indexOf(land.vectorSection.indexOf(queueAdapter.data[toPosition])))
                Collections.swap(queueAdapter.data, fromPosition, toPosition)
                queueAdapter.notifyItemMoved(fromPosition, toPosition)
                onChangeListener.invoke()
                return true
            }

            // Removes the row and its section from option's selection. Other directions are
            // ignored.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read before the row is removed, and the section is fetched first
                // so it can still be looked up in land afterwards.
                val position = viewHolder.adapterPosition
                when (direction) {
                    ItemTouchHelper.START, ItemTouchHelper.END -> {
                        val section = queueAdapter.getItem(position)
                        queueAdapter.remove(position)
                        option.selectedIndexes.remove(land.vectorSection.indexOf(section))
                        onChangeListener.invoke()
                    }
                }

            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            override fun isLongPressDragEnabled(): Boolean {
                return true
            }
        })
        queueTouchHelper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_queue))

        // The swap flag lives on the section object taken from land, not in option. The toggle
        // therefore persists on the land's section itself.
        queueAdapter.setOnItemChildClickListener { adapter, view, position ->

            val item = (adapter as VectorQueueAdapter).getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.btn_swap -> {
                    item.swap = !item.swap
                    queueAdapter.notifyItemChanged(position)
                    onChangeListener.invoke()
                }

            }
        }
    }


    fun setProgressArray(array: List<ContractLandRouteProgress.Target>) {
        this.progressArray = array
    }

    /**
     * Declared inner so that bind can read the dialog's resources.
     */
    inner class VectorQueueAdapter : AbstractSelectAdapter<IVectorSection>(R.layout.operation_route_project_vector_range_item) {


        /**
         * isSelected is not used; each row shows only the section's seq and its length in whole
         * metres.
         */
        override fun bind(vh: BaseViewHolder, item: IVectorSection, isSelected: Boolean) {

            vh.setText(R.id.tv_id, item.seq.toString())
            vh.setText(R.id.tv_length, "${resources.getString(R.string.operation_length)} ${FloatFormat.f0(item.length)}m")

            // Registers the button so that the child-click listener set in initQueueView receives
            // its taps.
            vh.addOnClickListener(R.id.btn_swap)
        }



    }


}
