package com.ralranix.agri.base.widget.dialog

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.xa.xdk.R

/**
 * A title, one text field and Apply / Cancel; Apply hands the text to the OnApplyListener and
 * closes the dialog.
 */
class EditTextDialog : CommonDialog<EditTextDialog>() {
    interface OnApplyListener {
        fun onApply(text: String)
    }

    private var title = ""
    private var text = ""
    private var hint = ""
    private var applyText = ""
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var listener: OnApplyListener? = null

    fun setTitle(title: String) = apply { this.title = title }

    fun setText(text: String) = apply { this.text = text }

    fun setHint(hint: String) = apply { this.hint = hint }

    fun setApplyButtonText(text: String) = apply { applyText = text }

    fun setInputType(inputType: Int) = apply { this.inputType = inputType }

    fun setOnApplyListener(listener: OnApplyListener?) = apply { this.listener = listener }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_dialog_edittext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<TextView>(R.id.tv_title).text = title
        val editText = view.requireViewById<EditText>(R.id.et_text)
        editText.inputType = inputType
        editText.hint = hint
        editText.setText(text)
        editText.setSelection(editText.text.length)
        view.requireViewById<Button>(R.id.btn_yes).apply {
            if (applyText.isNotEmpty()) this.text = applyText
            setOnClickListener {
                dismiss()
                listener?.onApply(editText.text.toString())
            }
        }
        view.requireViewById<Button>(R.id.btn_no).setOnClickListener { dismiss() }
    }
}
