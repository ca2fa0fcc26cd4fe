/*
 * Shows a bottom sheet for picking a number with a seek bar, with an optional title, unit, hint
 * text, figure and apply/cancel buttons. Callers set the properties and listeners before showing
 * it. onCreateView wires up the views and the seek bar listener, and onResume then pushes the
 * stored settings into the views. While the user drags, only the value text changes; the seek
 * bar's final value is stored and passed to the value listener. Apply hands the current value to
 * the button listener and then dismisses.
 */
package com.ralranix.agri.operation.view.dialog.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.SeekBarAdvancedView

@Suppress("UNUSED")
class CommonBottomSheetDialog : BaseBottomSheetDialog() {

    /**
     * These stay null until onCreateView runs, and the update helpers return early while they are
     * null.
     */
    private var tv_title: TextView? = null
    private var tv_value: TextView? = null
    private var tv_unit: TextView? = null
    private var iv_figure: ImageView? = null
    private var tv_hint: TextView? = null
    private lateinit var btn_apply: ImageView
    private lateinit var btn_cancel: ImageView
    /**
     * Both flags are read only in onCreateView, so they must be set before the view is created.
     */
    var isApplyButtonVisible: Boolean = false
    var isCancelButtonVisible: Boolean = false
    private lateinit var seekbar: SeekBarAdvancedView
    var min: Double = 0.0
    var max: Double = 10.0
    /**
     * Starts at 0.0 and is not clamped again when min or max change later.
     */
    private var mValue: Double = min
    var value: Double
        get() = mValue
        set(value) {
            // Clamps against the bounds that apply when it is set, so set min and max first. With
            // min 0 and max 10, setting 12 stores 10 and setting -1 stores 0.
            mValue = correctValue(value)
        }
    private var mTitle: String? = null
    private var mUnit: String? = null
    private var mHintText: String? = null
    private var mFigureResId = 0
    /**
     * Read only in onCreateView, because updateSeekBar does not apply the step again.
     */
    private var mStep = 0.5
    private var mValueTextFormatter = DefaultFormatter()
    private var mListener: OnValueChangedListener? = null
    private var mOnButtonClickListener: OnButtonClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // This uses the activity's inflater, not the one passed in, and throws if the fragment is
        // not attached.
        val view: View = activity!!.layoutInflater.inflate(
            R.layout.option_fragment_common,
            container, false
        )

        tv_title = view.findViewById(R.id.tv_title)
        tv_value = view.findViewById(R.id.tv_value)
        tv_unit = view.findViewById(R.id.tv_unit)
        iv_figure = view.findViewById(R.id.iv_figure)
        tv_hint = view.findViewById(R.id.tv_hint)

        btn_apply = view.findViewById(R.id.btn_apply)
        btn_apply.visibility = if (isApplyButtonVisible) View.VISIBLE else View.GONE
        btn_apply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mOnButtonClickListener?.apply {
                    // Reports the last value stored by the seek bar or by the setter.
                    onClickApply(value)
                }
                dismiss()
            }
        })
        btn_cancel = view.findViewById(R.id.btn_cancel)
        btn_cancel.visibility = if (isCancelButtonVisible) View.VISIBLE else View.GONE
        btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        seekbar = view.findViewById(R.id.sb_adv)
        seekbar.run {
            // The qualifier is needed because, inside run, min and max resolve to the seek bar's
            // own properties.
            min = this@CommonBottomSheetDialog.min
            max = this@CommonBottomSheetDialog.max
            step = mStep
            setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    // During a drag only the text is refreshed; mValue and the listener change
                    // only in onValueChanged.
                    updateValueText(value)
                }

                override fun onValueChanged(value: Double) {
                    // the value reported by the seek bar is stored as is
                    mValue = value
                    mListener?.onValueChanged(value)
                }

                override fun onTextFormat(value: Double): String? {
                    // The seek bar formats its own label with the same formatter, so both displays
                    // match.
                    return mValueTextFormatter.format(value)
                }
            })
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The setters only store fields, so this runs on every resume and is where they show up in
        // the views.
        updateTitleText(mTitle)
        updateFigure(mFigureResId)
        updateHintText(mHintText)
        updateUnitText(mUnit)
        updateValueText(value)
        updateSeekBar()
    }

    fun getListener(): OnValueChangedListener? {
        return mListener
    }

    /**
     * Returns the dialog so that calls can be chained.
     */
    fun setListener(listener: OnValueChangedListener): CommonBottomSheetDialog {
        mListener = listener
        return this
    }

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener
    }

    fun setTitle(title: String) {
        mTitle = title
    }

    fun setUnit(unit: String) {
        mUnit = unit
    }

    fun setHintText(hint: String) {
        mHintText = hint
    }

    fun setHintImage(imageId: Int) {
        mFigureResId = imageId
    }

    fun setStep(step: Double) {
        mStep = step
    }

    fun setValueTextFormatter(valueTextFormatter: DefaultFormatter?) {
        // A null formatter is ignored, and the previous formatter stays in use.
        if (valueTextFormatter != null) {
            mValueTextFormatter = valueTextFormatter
        }
    }

    private fun correctValue(value: Double): Double {
        return Math.min(max, Math.max(value, min))
    }

    private fun updateFigure(imageId: Int) {
        if (!isAdded || iv_figure == null) {
            return
        }
        // A resource id of 0 means there is no figure, so the image is hidden.
        if (imageId == 0) {
            iv_figure!!.visibility = View.GONE
        } else {
            iv_figure!!.setImageResource(imageId)
            iv_figure!!.visibility = View.VISIBLE
        }
    }

    private fun updateHintText(hint: String?) {
        if (!isAdded || tv_hint == null) {
            return
        }
        if (hint != null) {
            tv_hint!!.text = hint
            tv_hint!!.visibility = View.VISIBLE
        } else {
            tv_hint!!.visibility = View.GONE
        }
    }

    private fun updateTitleText(title: String?) {
        if (!isAdded || tv_title == null) {
            return
        }
        if (title == null) {
            // INVISIBLE keeps the title's space in the layout, while a missing unit or hint uses
            // GONE and collapses.
            tv_title!!.visibility = View.INVISIBLE
        } else {
            tv_title!!.text = title
            tv_title!!.visibility = View.VISIBLE
        }
    }

    private fun updateUnitText(unit: String?) {
        if (!isAdded || tv_unit == null) {
            return
        }
        if (unit == null) {
            tv_unit!!.visibility = View.GONE
        } else {
            tv_unit!!.text = unit
            tv_unit!!.visibility = View.VISIBLE
        }
    }

    private fun updateValueText(value: Double) {
        if (!isAdded) {
            return
        }
        tv_value!!.text = mValueTextFormatter.format(value)
    }

    private fun updateSeekBar() {
        if (!isAdded) {
            return
        }
        // The bounds are set before the value so the seek bar takes the value within the current
        // range.
        seekbar.max = max
        seekbar.min = min
        seekbar.value = value
    }

    interface OnValueChangedListener {
        fun onValueChanged(value: Double)
    }

    interface OnButtonClickListener {
        fun onClickApply(value: Double)
    }

    open class DefaultFormatter {
        open fun format(value: Double?): String {
            // The value must not be null, or the !! throws.
            return FloatFormat.f1(value!!)
        }
    }
}
