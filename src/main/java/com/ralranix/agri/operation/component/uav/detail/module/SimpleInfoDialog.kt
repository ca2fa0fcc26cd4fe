/*
 * Shows a fixed list of title/text pairs in a full-window dialog that cannot be cancelled. The
 * caller builds it with from, which loads the items into the adapter while the fragment is being
 * constructed, before any view exists. onViewCreated then attaches a vertical layout manager, a
 * divider and that same adapter to the RecyclerView, so the rows show the data supplied earlier.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment

class SimpleInfoDialog : BaseFullWindowDialogFragment() {

    companion object {
        /**
         * The items are copied into the adapter's own list, so later changes to the caller's list
         * do not reach the dialog. An empty list yields an empty dialog.
         */
        fun from(array: List<Item>): SimpleInfoDialog {
            val instance = SimpleInfoDialog()
            instance.adapter.setData(array)
            return instance
        }
    }

    class Item(val title: String, val text: String)

    /**
     * The adapter is created together with the fragment, which is why from can fill it before
     * onCreateView runs.
     */
    private val adapter = DefaultAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /**
         * The base fragment's view is created before dialog_list is set as the content. That base
         * view, not the list layout, is what gets returned.
         */
        val contentView = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.dialog_list)
        setCancelable(false)
        setTitle("Flight Controller Params")
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL).apply {
            setDrawable(ResourcesCompat.getDrawable(resources, R.drawable.base_shape_divider_horizontal_left_padding_16dp, null)!!)
        })
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The adapter keeps its own ArrayList, so setData can replace the contents in place and then
     * notify the RecyclerView.
     */
    inner class DefaultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: MutableList<Item>

        init {
            items = ArrayList()
        }

        fun setData(items: List<Item>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        fun getItem(position: Int): Item {
            return items[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_list_item, parent, false)
            return DefaultViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A row whose view is not a TextSaoItem is left unbound instead of failing the cast.
            val item = items[position]
            (holder.itemView as? TextSaoItem)?.apply {
                setTitle(item.title)
                setText(item.text)
            }
        }
    }
}
