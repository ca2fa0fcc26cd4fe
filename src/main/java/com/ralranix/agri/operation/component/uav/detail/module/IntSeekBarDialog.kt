/*
 * Lets the user pick an integer between min and max on a SeekBarAdvancedView, which works in
 * doubles. The caller sets min, max, step, value and the listener before the view is created, and
 * onViewCreated copies them onto the seek bar. Each change from the bar is rounded into value. Yes
 * reports value to the listener and No dismisses the dialog.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.SeekBarAdvancedView
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

class IntSeekBarDialog : BaseDialogFragment() {
    /**
     * These fields are read only once, in onViewCreated, so later changes do not reach the seek
     * bar.
     */
    var min: Int = 0
    var max: Int = 100
    var step: Int = 1
    var value: Int = 0

    var onValueChangedListener: OnValueChangedListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.dialog_seekbar)
        setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_seekbar).apply {
            min = this@IntSeekBarDialog.min.toDouble()
            max = this@IntSeekBarDialog.max.toDouble()
            step = this@IntSeekBarDialog.step.toDouble()
            value = this@IntSeekBarDialog.value.toDouble()
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onTextFormat(value: Double): String {
                    // A listener supplies the text if one is set. Otherwise the value is rounded
                    // to an int, so 2.5 becomes (2.5 + 0.5).toInt() = 3 and shows "3".
                    return onValueChangedListener?.onTextFormat(value) ?: ((value + 0.5).toInt()
                        .toString())
                }

                override fun onValueChanged(value: Double) {
                    // The chosen value is rounded the same way as the label, so 7.6 is stored as
                    // 8.
                    this@IntSeekBarDialog.value = (value + 0.5).toInt()
                }

                override fun onValueChanging(value: Double) {
                }
            })
        }
        // Called after the listener is set, so the starting text already uses the formatter above.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_seekbar).updateTopText()

        requireView().findViewById<AppCompatButton>(R.id.btn_yes).setOnClickListener {
            // Sends the last rounded value, or the starting value if the bar was never moved. This
            // handler does not dismiss the dialog.
            onValueChangedListener?.onValueChanged(value)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_no).setOnClickListener {
            dismiss()
        }
    }

    interface OnValueChangedListener {
        fun onValueChanged(value:Int)
        fun onTextFormat(value: Double):String
    }
}
