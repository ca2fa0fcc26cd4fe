/*
 * Lists recorded boundary points, showing each row's one-based sequence number in a holder-cached
 * TextView.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.RecordPoint

class BoundPointAdapter : XAdapter<RecordPoint, RVHolder>(R.layout.mapping_item_bound_point) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: RecordPoint?) {
        if (model == null) {
            return
        }
        // views are cached in the holder; look them up only when missing
        var seqView: View? = rvHolder.reusedViews.get(R.id.tv_item_bound_point_sqe)
        if (seqView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_item_bound_point_sqe)
            rvHolder.reusedViews.put(R.id.tv_item_bound_point_sqe, foundView)
            seqView = foundView
        }
        (seqView as TextView).text = "${data.indexOf(model)+1}"
    }
}
