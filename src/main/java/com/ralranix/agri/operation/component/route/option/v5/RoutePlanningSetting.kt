/*
 * A full-window dialog fragment that shows the common route setting layout and has helpers for
 * building switch rows. Each switch change wrapped by changedAndSave runs the caller's action
 * first, then saveGlobalOption, then the optional updateAction. The project must be set before
 * use.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment

/**
 * @description: 路线规划设置项
 */
class RoutePlanningSetting :  BaseFullWindowDialogFragment() {

    /**
     * Called after every change wrapped by changedAndSave; if it is null, no one is notified.
     */
    var updateAction: (() -> Unit)? = null

    /**
     * Must be assigned before anything reads it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var project: RouteProject

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Hands the layout to the base class first, then returns the view that the base class's
        // onCreateView builds.
        setContentView(inflater, R.layout.operation_fragment_route_common_setting)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Returns a new listener instead of running anything now, so updateAction fires only after
     * both the action and the save step have run for the new checked state.
     */
    private fun changedAndSave(action: (Boolean) -> Unit): (Boolean) -> Unit {
        return {
            action.invoke(it)
            saveGlobalOption()
            updateAction?.invoke()
        }
    }

    /**
     * Inflates the row with the container as parent so it gets layout params, but with
     * attachToRoot false; the row is added by hand once it is filled in.
     */
    private fun addSwitchItem(container: ViewGroup, title: String, des: String?, default: Boolean, checkedChanged: (Boolean) -> Unit) {
        val v = LayoutInflater.from(context).inflate(R.layout.option_item_switch, container, false)
        val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        val tvSummary = v.findViewById<TextView>(R.id.tv_summary)
        val sw = v.findViewById<SwitchCompat>(R.id.sw)
        tvTitle.text = title
        // A null or empty description hides the summary line entirely instead of leaving a blank
        // gap.
        if (des.isNullOrEmpty()) {
            tvSummary.visibility = View.GONE
        } else {
            tvSummary.visibility = View.VISIBLE
            tvSummary.text = des
        }
        sw.isChecked = default
        // Set after isChecked above, so that does not fire it.
        sw.setOnCheckedChangeListener { _, _ ->
            checkedChanged.invoke(sw.isChecked)
        }
        container.addView(v)
    }

    private fun saveGlobalOption() {
    }

}
