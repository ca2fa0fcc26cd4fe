/*
 * Dialog with a message, one text field and an OK button. The chained setters store the message,
 * initial text, input type and listener, and onCreateView copies them into the views, so they take
 * effect only if called before the view is created. Pressing OK passes the field's text to the
 * listener, if one is set, and then dismisses.
 */
package com.ralranix.agri.operation.view.dialog

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ralranix.agri.operation.R

class EditDialog : BaseDialogFragment() {

    private var mMessage: String? = null
    private var inputType = -1

    private lateinit var tv_message: TextView
    private lateinit var et_text: EditText
    private lateinit var btn_ok: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        // The layout is set before the lookups below, which find its views through the view
        // returned by the base class.
        setContentView(inflater, R.layout.operation_dialog_edittext)
        tv_message = view.findViewById(R.id.tv_message)
        tv_message.text = mMessage
        et_text = view.findViewById(R.id.et_text)
        et_text.setText(value)
        // inputType starts at -1, so the field keeps its layout's input type unless setEditType or
        // isNumber stored a positive value.
        if (inputType > 0) {
            et_text.inputType = inputType
        }
        btn_ok = view.findViewById(R.id.btn_ok)
        btn_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val text = et_text.text.toString()

                mListener?.onEditTextOK(text)
                dismiss()
            }
        })
        return view
    }

    private var mListener: OnEditTextOKListener? = null
    private var value: String? = null

    fun setValue(name: String): EditDialog {
        this.value = name
        return this
    }

    fun setMessage(message: String): EditDialog {
        mMessage = message
        return this
    }

    fun setEditType(type: Int): EditDialog {
        this.inputType = type
        return this
    }

    fun isNumber(isNumber: Boolean): EditDialog {
        if (isNumber) {
            // Digits with a decimal point allowed; passing false restores -1, the value that keeps
            // the layout's default.
            this.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            this.inputType = -1
        }
        return this
    }

    fun setListener(listener: OnEditTextOKListener): EditDialog {
        this.mListener = listener
        return this
    }

    interface OnEditTextOKListener {
        fun onEditTextOK(editText: String)
    }
}
