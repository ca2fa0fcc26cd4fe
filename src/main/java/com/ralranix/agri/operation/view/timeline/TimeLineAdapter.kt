/*
 * Binds a fixed list of timeline nodes to rows inflated from operation_item_timeline. The list is
 * read by position and never changed here, so its order is the order on screen.
 */
package com.ralranix.agri.operation.view.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.operation.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows nodes as a vertical timeline, one row a node, in the order given: the time, then the text.
 */
class TimeLineAdapter(private val nodes: List<TimeLineNode>) :
    RecyclerView.Adapter<TimeLineAdapter.Holder>() {

    /**
     * One formatter serves every row; it uses the device's default locale and time zone.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val tvText: TextView = view.findViewById(R.id.tv_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.operation_item_timeline, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val node = nodes[position]
        // node.time is taken as milliseconds since the epoch, which is what Date expects.
        holder.tvTime.text = format.format(Date(node.time))
        holder.tvText.text = node.text
    }

    override fun getItemCount() = nodes.size
}
