/*
 * Builds the view of a full-screen dialog in code. A vertical root holds the inflated action-bar
 * layout on top, and the subclass's layout from getLayoutId() fills the rest. The title is kept in
 * a field and copied to the title view whenever that view exists, so setTitle works before and
 * after the view is built.
 */
package com.ralranix.agri.base.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.xa.xdk.R

/**
 * A full-screen dialog with an action bar (title and back, which closes it) over the layout of
 * getLayoutId().
 */
abstract class ActionBarFullScreenDialog : BaseDialog() {
    private var titleView: TextView? = null
    private var title = ""

    abstract fun getLayoutId(): Int

    fun setTitle(title: String) {
        this.title = title
        titleView?.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        // The action bar of XActionBar's layout: title and back.
        val bar = FrameLayout(inflater.context)
        inflater.inflate(R.layout.kit_widget_acionbar, bar, true)
        // The stored title is applied here, so a title set before onCreateView still shows.
        titleView = bar.requireViewById<TextView>(R.id.tv_title).apply { text = title }
        bar.requireViewById<View>(R.id.btn_back).setOnClickListener { dismiss() }
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // A height of 0 with weight 1 makes the subclass layout take all the height left under the
        // bar.
        root.addView(inflater.inflate(getLayoutId(), root, false),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // The root is given to setContentView before the super call, and the view returned is the
        // one super.onCreateView gives.
        setContentView(root)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
