/*
 * A text-entry dialog set up through its properties and fluent setters before show().
 * onViewCreated binds it to the base_dialog_edittext layout. Values are read only in
 * onViewCreated, so changes made after the view exists do not reach the screen. Apply reads the
 * field's text at the moment of the click.
 */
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

    var title = ""
    var text = ""
    var hint = ""

    /** A line under the title telling what to enter; hidden while blank. */
    var message = ""

    /** Masks the typed text (a password). */
    var fillingPassword = false
    /**
     * When empty, the Apply button keeps its label from the layout.
     */
    private var applyText = ""
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var listener: OnApplyListener? = null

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
        view.requireViewById<TextView>(R.id.tv_message).apply {
            text = message
            visibility = if (message.isBlank()) View.GONE else View.VISIBLE
        }
        val editText = view.requireViewById<EditText>(R.id.et_text)
        // The password flag overrides setInputType. Text class with the password variation
        // replaces whatever input type was set.
        editText.inputType = if (fillingPassword) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else inputType
        editText.hint = hint
        editText.setText(text)
        // Places the cursor after the preset text, so typing appends to it.
        editText.setSelection(editText.text.length)
        view.requireViewById<Button>(R.id.btn_yes).apply {
            if (applyText.isNotEmpty()) this.text = applyText
            setOnClickListener {
                // The dialog is dismissed before the listener is called. Cancel closes without
                // calling the listener at all.
                dismiss()
                listener?.onApply(editText.text.toString())
            }
        }
        view.requireViewById<Button>(R.id.btn_no).setOnClickListener { dismiss() }
    }
}
