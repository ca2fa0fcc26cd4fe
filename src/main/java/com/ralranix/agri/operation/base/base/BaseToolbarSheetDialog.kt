/*
 * Builds a bottom-sheet dialog view from a shared title layout and inflates the layout id from
 * getContentLayout into its content frame; setTitle and setIcon then change the title text and its
 * leading drawable.
 */
package com.ralranix.agri.operation.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.ralranix.agri.operation.R

abstract class BaseToolbarSheetDialog : BaseSheetDialog() {

    /**
     * Assigned in onCreateView, so the title and icon setters throw if they are called before the
     * view exists.
     */
    private lateinit var tvTitle: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.operation_dialog_bottom_sheet_title, container, false)
        val vgContent = view.findViewById<FrameLayout>(R.id.vg_content)
        tvTitle = view.findViewById(R.id.tv_title)
        val contentLayout = getContentLayout()
        // The default of -1 skips inflation and leaves the content frame empty.
        if (contentLayout > 0) {
            inflater.inflate(contentLayout, vgContent, true)
        }
        return view
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setTitle(resId: Int) {
        tvTitle.setText(resId)
    }

    fun setIcon(resId: Int) {
        if (resId > 0) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    open fun getContentLayout(): Int {
        return -1
    }
}
