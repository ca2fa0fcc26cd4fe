/*
 * Shows a dialog with a vertical list backed by an AbstractSelectAdapter and a confirm button.
 * Taps on items go through the adapter's toggle. The dialog observes the adapter's selectedList to
 * enable the button only while something is selected. On confirm, the selected positions go to the
 * OnItemSelectListener and the dialog closes. The adapter and the listener must be set before the
 * view is created.
 */
package com.ralranix.agri.operation.view.dialog.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.SimpleTextListAdapter
import com.ralranix.agri.operation.view.dialog.TextFormatter
import com.dorravia.support.design.dialog.XDialogFragment

class ListSelectDialog : XDialogFragment() {

    companion object {
        /**
         * Wraps plain strings in a SimpleTextListAdapter that shows each string unchanged and
         * attaches it before any view exists.
         */
        fun fromItems(items: List<String>): ListSelectDialog {
            val dialog = ListSelectDialog()
            SimpleTextListAdapter<String>().apply {
                setNewData(items)
                setTextFormatter(object : TextFormatter<String> {
                    override fun format(item: String): String {
                        return item
                    }
                })
                dialog.setAdapter(this)
            }
            return dialog
        }
    }

    private var adapter: AbstractSelectAdapter<*>? = null
    private var listener: OnItemSelectListener? = null

    private var btnYes: Button? = null

    //用于不是只显示字符串的dilaog。比如：显示图片等
    fun setAdapter(adapter: AbstractSelectAdapter<*>) {
        // Has effect only if called before onCreateView, since initVieW and initListener read the
        // adapter once.
        this.adapter = adapter
    }

    fun getAdapter(): AbstractSelectAdapter<*>? {
        return adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.dialog_list_picker)
        setCancelable(true)
        // initVieW has to run first: it assigns btnYes, which initListener then wires up.
        initVieW(view)
        initListener()
        return view
    }

    private fun initVieW(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        btnYes = view.findViewById(R.id.btn_yes)
        // Stays disabled until a non-empty selection is observed.
        btnYes?.isEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        DividerItemDecoration(context, RecyclerView.VERTICAL).apply {
            val drawable = ResourcesCompat.getDrawable(
                resources,
                R.drawable.base_shape_divider_horizontal_left_padding_16dp,
                null
            )!!
            setDrawable(drawable)
            recyclerView.addItemDecoration(this)
        }
        // With no adapter set, the list stays empty and the confirm button never becomes enabled.
        adapter?.bindToRecyclerView(recyclerView)
    }

    private fun initListener() {
        // Bound to viewLifecycleOwner, so the observer goes away with the view. A value that
        // selectedList already holds is delivered as soon as observing starts.
        adapter?.selectedList?.observe(viewLifecycleOwner, Observer {
            btnYes?.apply {
                isEnabled = it != null && it.isNotEmpty()
            }
        })
        btnYes?.apply {
            setOnClickListener {
                // Positions arrive in ascending order. The list passed is the adapter's reused
                // buffer.
                listener?.onSelect(adapter!!.getSelectedPositions())
                dismiss()
            }
        }
        adapter?.apply {
            // The lambda's adapter parameter shadows the field. Every tap goes through toggle, so
            // in single mode picking a row clears the one picked before.
            setOnItemClickListener { adapter, _, position ->
                (adapter as AbstractSelectAdapter<*>).toggle(position)
            }
        }
    }

    interface OnItemSelectListener {
        fun onSelect(selections: ArrayList<Int>)
    }

    fun setOnItemSelectListener(listener: OnItemSelectListener) {
        this.listener = listener
    }
}
