/*
 * Shows a bottom-sheet dialog where the user builds and orders a queue of spiral points for a
 * land. The chosen order is kept in option.spiralPointIndexes as indexes into land.spiralPoints.
 * Drag and swipe edit the adapter data first, then changeSelectedIndexes copies that order back to
 * option. The three buttons work the other way: they write the indexes first, then call loadQueue
 * to rebuild the rows. Every edit ends with onChangedListener, and option, land, project and
 * onChangedListener must be set before onResume calls loadQueue.
 */
package com.ralranix.agri.operation.component.route.drawer.spiral.v2

import android.os.Bundle
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.postUI
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgress
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.ISpiralPoint
import com.ralranix.agri.operation.component.route.builder.SpiralRouteUtil
import com.ralranix.agri.operation.component.route.drawer.CustomSheetDialog
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.view.RecyclerViewNanny
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.ralranix.agri.operation.view.recyclerview.MarginItemDecoration
import com.dorravia.support.geo.ILatLngAlt
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.unit.LengthUnits
import java.util.ArrayList
import java.util.Collections

class SpiralRangeOptionDialog : CustomSheetDialog() {
    /**
     * Progress targets are matched to rows by adapter position, not by spiral point index; while
     * this is null, no row is marked done.
     */
    private var progressArray: List<ContractLandRouteProgress.Target>? = null

    override fun getLayoutId() = R.layout.operation_route_project_spiral_range

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.rv_queue).layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        view.findViewById<RecyclerView>(R.id.rv_queue)
            .addItemDecoration(MarginItemDecoration(8))
        view.findViewById<RecyclerView>(R.id.rv_queue).itemAnimator = null

        queueAdapter.bindToRecyclerView(view.findViewById(R.id.rv_queue))

        val helper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Long-press dragging reorders rows vertically, and a swipe in either horizontal
                // direction removes the row from the queue.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END

                return makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun isLongPressDragEnabled() = true

            override fun isItemViewSwipeEnabled() = true

            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // ItemTouchHelper calls onMove once each time the dragged row passes a neighbour,
                // so each swap shifts it one slot; dragging row 0 to 2 gives swaps (0,1) then
                // (1,2).
                Collections.swap(queueAdapter.data, fromPosition, toPosition)
                queueAdapter.notifyItemMoved(fromPosition, toPosition)

                // Writes the new order back at once, so option always matches the rows on screen.
                changeSelectedIndexes()

                onChangedListener()
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                queueAdapter.remove(position)
                queueAdapter.notifyItemRemoved(position)

                changeSelectedIndexes()

                onChangedListener()
            }
        })


        helper.attachToRecyclerView(view.findViewById(R.id.rv_queue))

        queueNanny.setEmptyView(view.findViewById<TextView>(R.id.tv_rv_queue_empty))
        queueNanny.attachTo(view.findViewById(R.id.rv_queue))

        view.findViewById<Button>(R.id.btn_select_smart).setOnClickListener {
            selectSmart()
        }

        view.findViewById<Button>(R.id.btn_select_all).setOnClickListener {
            selectAll()
        }

        view.findViewById<Button>(R.id.btn_select_cancel_all).setOnClickListener {
            selectClear()
        }
    }

    private fun selectClear() {
        option.spiralPointIndexes.clear()
        loadQueue()
        onChangedListener()
    }

    private fun selectAll() {
        option.spiralPointIndexes.clear()

        // Selects every point in land order; with three points, the indexes become [0, 1, 2].
        repeat(land.spiralPoints.size) {
            option.spiralPointIndexes.add(it)
        }
        loadQueue()
        onChangedListener()
    }

    private fun selectSmart() {
        // The ordering runs as a background task, starting from the UAV's current
        // flight-controller position.
        Task.singleTask {
            val uavpos = LatLngAlt(
                project.uav.fcData.latitude, project.uav.fcData.longitude, project.uav.fcData.altitude
            )

            var current: ILatLngAlt = uavpos
            val newPoints: MutableList<ISpiralPoint> = ArrayList()

            // Each round below re-sorts the pool from scratch, so this altitude-weighted order
            // only settles ties between points with equal scores.
            val points = land.spiralPoints.sortedBy { point ->
                val distance = SpiralRouteUtil.getDistance(point, uavpos)
                distance + (point.altitude - uavpos.altitude) * 2
            }.toMutableList()

            // Greedily take the remaining point closest to the last chosen one
            repeat(points.size) {
                // The score is the distance plus the signed altitude difference, so lower points
                // win. A point 10 away and 5 below scores 5, which beats a level point 8 away.
                val nextPoint = points.sortedBy { point ->
                    val distance = SpiralRouteUtil.getDistance(point, current)
                    distance + (point.altitude - current.altitude)
                }.first()
                // Removing the chosen point means each point is taken exactly once, and the pool
                // is empty after points.size rounds.
                points.remove(nextPoint)
                current = nextPoint
                newPoints.add(nextPoint)
            }

            // indexOf maps each chosen point back by equality, so equal points would all map to
            // the first match.
            val indexes = newPoints.map {
                land.spiralPoints.indexOf(it)
            }

            // The index list is replaced on the UI thread, where loadQueue in the success handler
            // reads it.
            postUI {
                option.spiralPointIndexes.clear()
                option.spiralPointIndexes.addAll(indexes)
            }
        }.success {
            postUI {
                loadQueue()
                onChangedListener()
            }
        }.error {
            it.printStackTrace()
        }.start()
    }

    /**
     * Holds spiralPointIndexes, the ordered queue, plus spiralDeltaHeight and spiralMaxHeight used
     * for the height shown on each row.
     */
    lateinit var option: SpiralRoute.Option

    lateinit var land: ILand

    lateinit var project: RouteProject

    /**
     * Invoked after every change to the queue: drag, swipe and each of the three buttons.
     */
    lateinit var onChangedListener: () -> Unit

    override fun onResume() {
        super.onResume()

        // Rebuilds the rows on each resume, so the queue reflects option even if it changed while
        // the dialog was hidden.
        loadQueue()
    }

    internal fun loadQueue() {
        val indexes = option.spiralPointIndexes
        // Empties the list before adding the points in index order. When the land has no spiral
        // points, the queue stays empty even if indexes is not.
        queueAdapter.setNewData(null)

        if (land.spiralPoints.isNotEmpty()) {
            indexes.forEach {
                val item = land.spiralPoints[it]
                queueAdapter.addData(item)
            }
        }
    }

    private fun changeSelectedIndexes() {
        val data = queueAdapter.data
        val indexes = mutableListOf<Int>()

        data.forEach {
            // Rows whose point is no longer in land.spiralPoints are dropped. option then gets a
            // new list instead of having its old one changed.
            val index = land.spiralPoints.indexOf(it)
            if (index > -1) {
                indexes.add(index)
            }
        }
        option.spiralPointIndexes = indexes
    }

    private val queueNanny = RecyclerViewNanny()

    private val queueAdapter = QueueAdapter()

    inner class QueueAdapter : AbstractSelectAdapter<ISpiralPoint>(R.layout.operation_item_route_planning_spiral_range) {
        override fun bind(vh: BaseViewHolder, item: ISpiralPoint, isSelected: Boolean) {
            val uav = project.uav
            val flyOption = option

            // An altitude below Int.MIN_VALUE is shown as the error string instead of a formatted
            // length.
            val altitudeString =
                if (item.altitude < Integer.MIN_VALUE.toDouble()) resources.getString(R.string.operation_common_error)
                else LengthUnits.getDefault().format(item.altitude.toDouble())

            // Height is point altitude minus UAV altitude, plus spiralDeltaHeight and
            // spiralMaxHeight; for example, 120 - 100 + 5 + 30 gives 55.
            val heightString =
                if (item.altitude < Integer.MIN_VALUE.toDouble()) resources.getString(R.string.operation_common_error)
                else LengthUnits.getDefault().format(
                    (item.altitude - uav.fcData.altitude + flyOption.spiralDeltaHeight +
                        flyOption.spiralMaxHeight)
                )

            var isCompleted = false

            progressArray?.let {
                // A row is done when its position is within the progress list and that target's
                // first item equals 1.
                if (vh.adapterPosition < it.size) {
                    isCompleted = it[vh.adapterPosition].items[0].toInt() == 1
                }
            }
            vh.setText(R.id.tv_number, item.id.toString())
                .setVisible(R.id.tv_done, isCompleted)
                .setText(R.id.tv_altitude, "${resources.getString(R.string.operation_altitude)} $altitudeString")
            vh.setText(R.id.tv_height, "${resources.getString(R.string.operation_work_h)} $heightString")
        }
    }


    private var mCompletedIndexes: List<Int>? = null

    /**
     * Stores the indexes and refills mIndexHash, mapping each index to itself, so membership is a
     * key lookup.
     */
    fun setCompletedIndexes(indexes: List<Int>) {
        mCompletedIndexes = indexes

        mIndexHash.clear()
        mCompletedIndexes?.iterator()?.let {
            while (it.hasNext()) {
                val i = it.next()
                mIndexHash.append(i, i)
            }
        }
    }

    private val mIndexHash = SparseIntArray()

    /**
     * The new array is only applied when rows are next bound; this method does not refresh the
     * list.
     */
    fun setProgressArray(array: List<ContractLandRouteProgress.Target>) {
        this.progressArray = array
    }
}
