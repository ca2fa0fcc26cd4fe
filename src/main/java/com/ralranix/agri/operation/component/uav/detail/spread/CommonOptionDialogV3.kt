/*
 * Dialog that shows a title, a unit label and a seek bar driven by an adapter the caller supplies.
 * Each setter stores its value and, once the fragment is added, also pushes it to the view at
 * once. onViewCreated applies whatever was stored before the view existed. The adapter must be set
 * before the view is created, because onViewCreated dereferences it with !!.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralranix.agri.base.widget.XASeekBar
import com.ralranix.agri.base.widget.XSeekBarAdapter
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.BaseOptionDialog

class CommonOptionDialogV3 : BaseOptionDialog() {

    private var mTitle: String? = null
    private var mUnit: String = ""
    var adapter: XSeekBarAdapter<*>? = null
        set(value) {
            field = value
            if (isAdded) {
                requireView().findViewById<XASeekBar>(R.id.layout_seekBar).setAdapter(value!!)
            }
        }
    /**
     * Inflates the shared option layout through the activity's inflater rather than the one passed
     * in.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        requireActivity().layoutInflater.inflate(
            R.layout.dialog_content_common_option_v2,
            container, false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).text = mTitle
        requireView().findViewById<XASeekBar>(R.id.layout_seekBar).setUnitText(mUnit)
        requireView().findViewById<XASeekBar>(R.id.layout_seekBar).setAdapter(adapter!!)
    }

    fun setTitle(title: String) {
        mTitle = title
        if (isAdded) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    fun setUnit(unit: String) {
        mUnit = unit
        if (isAdded) {
            requireView().findViewById<XASeekBar>(R.id.layout_seekBar).setUnitText(unit)
        }
    }
}
