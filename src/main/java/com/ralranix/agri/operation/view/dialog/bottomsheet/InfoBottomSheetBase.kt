/*
 * A base bottom sheet that shows a title above a content area supplied by subclasses. onCreateView
 * inflates a shared frame. onViewCreated then inflates the subclass layout from setContentView()
 * into the content FrameLayout, fills in the title if none was set, and wraps the content with
 * whiteMask. Unlike BaseBottomSheetDialog, this sheet can be hidden by dragging.
 */
package com.ralranix.agri.operation.view.dialog.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.WhiteMask

abstract class InfoBottomSheetBase : BottomSheetDialogFragment() {

    // string resource id of the title; when not positive, title() is used instead
    abstract fun getTitleRes(): Int
    /**
     * Returns a layout resource id for the content area; it does not set anything itself.
     */
    abstract fun setContentView(): Int

    var title: String = ""
        set(value) {
            field = value
            // Before the view exists, only the field is stored; the text and visibility change
            // once the view is added and has tv_title.
            if (isAdded && view?.findViewById<TextView>(R.id.tv_title) != null) {
                // An empty title hides the title view instead of showing blank text.
                if (TextUtils.isEmpty(value)) {
                    view!!.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                } else {
                    view!!.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_title).text = value
                }
            }
        }
    /**
     * One instance per dialog, given the filled content frame in onViewCreated.
     */
    val whiteMask = WhiteMask()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.info_bottom_sheet_base, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setDimAmount(0.2F)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog == null) {
            return
        }
        val bottomSheet: View? = dialog?.findViewById<View>(
            com.google.android.material.R.id
                .design_bottom_sheet
        )
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).isHideable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachToRoot is true, so the subclass layout becomes a child of the content frame before
        // it is wrapped.
        LayoutInflater.from(context).inflate(
            setContentView(), this.view!!.findViewById<FrameLayout>(R.id.content),
            true
        )
        if (TextUtils.isEmpty(title)) {
            // Assigning through the setter also sets the title view's visibility and text, because
            // the view now exists.
            title = if (getTitleRes() > 0) Res.getString(getTitleRes()) else title()
        }
        whiteMask.wrap(this.view!!.findViewById<FrameLayout>(R.id.content))
    }

    open fun title(): String = ""
}
