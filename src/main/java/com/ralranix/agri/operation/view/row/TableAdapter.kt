/*
 * Renders a list of RowItem objects as a RecyclerView table whose columns come from registered
 * ColumnDefine objects. When a holder is created it builds one cell per column and stores the
 * define and its view in a ColumnCell. Binding later pushes each row value into the matching cell
 * through that define. HeaderRowItem rows get a separate view type whose cells all share one
 * centred TextColumnDefine, so header values render as text. Column defines must be registered
 * before holders are created, because existing holders keep the cells they were built with.
 */
package com.ralranix.agri.operation.view.row

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class TableAdapter : RecyclerView.Adapter<TableAdapter.RowViewHolder>() {
    private val mItems = ArrayList<RowItem>()
    private val mColumnDefineDefines = ArrayList<ColumnDefine>()

    /**
     * Created on the first header holder and then shared by all header cells; reset leaves it in
     * place.
     */
    private var mHeaderDefine: TextColumnDefine? = null

    companion object {
        const val ITEM_HEAD = 0
        const val ITEM_NORMAL = 1
        const val ITEM_HEIGHT_DP = 24
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val rowView = LinearLayout(parent.context)
        rowView.orientation = LinearLayout.HORIZONTAL
        rowView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )

        val holder = RowViewHolder(rowView)
        // Fixed cell height in pixels. For example, 24 dp at density 2.0 gives 48 px, truncated by
        // toInt.
        val itemHeightPx = (ITEM_HEIGHT_DP * parent.resources.displayMetrics.density).toInt()

        when (viewType) {
            ITEM_NORMAL -> {
                for (columnDefine in mColumnDefineDefines) {
                    val columnView = columnDefine.createView(parent.context)

                    val param = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeightPx
                    )
                    // Every cell gets the same weight, so the row width is shared across the
                    // columns.
                    param.weight = 1f
                    rowView.addView(columnView, param)

                    val columnCell = ColumnCell(columnDefine, columnView)
                    holder.addColumnCell(columnCell)
                }
            }

            ITEM_HEAD -> {

                if (mHeaderDefine == null) {
                    mHeaderDefine = TextColumnDefine(Gravity.CENTER)
                }

                for (columnDefine in mColumnDefineDefines) {
                    val columnView = mHeaderDefine?.createView(parent.context)

                    val param = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeightPx
                    )
                    param.weight = 1f
                    rowView.addView(columnView, param)

                    val columnCell = ColumnCell(mHeaderDefine!!, columnView!!)
                    holder.addColumnCell(columnCell)
                }
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // A position outside the list gives a null item, which falls through to the normal view
        // type.
        return if (item is HeaderRowItem) ITEM_HEAD else ITEM_NORMAL

    }

    fun getItem(position: Int): RowItem? {
        return if (position in 0..(mItems.size - 1)) mItems[position] else null
    }

    fun add(item: RowItem) {
        mItems.add(item)
    }

    fun addColumnDefine(define: ColumnDefine) {
        mColumnDefineDefines.add(define)
    }

    fun reset() {
        mColumnDefineDefines.clear()
        mItems.clear()
    }

    class RowViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {

        private val mCells = ArrayList<ColumnCell>()

        fun bind(item: RowItem?) {

            // Values beyond the cell count are ignored. Cells beyond the value count keep whatever
            // a recycled holder showed: three cells and two values leave the third cell untouched.
            if (item == null) return

            val columnsSize = mCells.size

            for (idx in 0 until columnsSize) {
                val columnCell = mCells[idx]
                if (idx < item.values.size) {
                    val value = item.values[idx]
                    columnCell.columnDefine.updateView(columnCell.view, value)
                }
            }
        }

        fun addColumnCell(columnCell: ColumnCell) {
            mCells.add(columnCell)
        }
    }
}
