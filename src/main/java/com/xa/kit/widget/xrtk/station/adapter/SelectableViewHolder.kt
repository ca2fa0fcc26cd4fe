package com.xa.kit.widget.xrtk.station.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The row holder of the kit's lists of selectable items.
 */
open class SelectableViewHolder(view: View) : RecyclerView.ViewHolder(view)
