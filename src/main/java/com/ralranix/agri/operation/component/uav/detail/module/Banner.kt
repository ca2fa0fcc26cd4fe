/*
 * Static helpers write text into the tv_title and tv_summary TextViews inside a given view, and
 * attach a click callback to the summary.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.view.View
import android.widget.TextView
import com.ralranix.agri.operation.R

class Banner {
    companion object {
        fun setTitle(view: View, title: CharSequence?) {
            view.findViewById<TextView>(R.id.tv_title).apply {
                text = title
            }
        }

        fun setSummary(view: View, summary: CharSequence?) {
            view.findViewById<TextView>(R.id.tv_summary).apply {
                text = summary
            }
        }

        /**
         * A null onClick still installs a listener that does nothing when tapped, so the summary
         * stays clickable.
         */
        fun setSummaryClick(view: View, onClick: (() -> Unit)?) {
            view.findViewById<TextView>(R.id.tv_summary).setOnClickListener {
                onClick?.invoke()
            }
        }
    }
}
