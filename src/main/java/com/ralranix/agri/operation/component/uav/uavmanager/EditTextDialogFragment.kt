/*
 * Shows a dialog for editing a device name. The caller sets the message, initial name and listener
 * through the chained setters, and onCreateView copies them into the widgets. Pressing OK rejects
 * empty text with an inline error and text over eight characters with a toast; either way the
 * dialog stays open. Accepted text closes the dialog and is passed to the listener.
 */
package com.ralranix.agri.operation.component.uav.uavmanager

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

@Suppress("UNUSED_EXPRESSION")
class EditTextDialogFragment : BaseDialogFragment() {

    private lateinit var tv_message: TextView
    private lateinit var et_text: EditText
    private lateinit var btn_ok: View

    private var mListener: OnEditTextOKListener? = null
    private var mMessage: String? = null
    private var mName: String? = null
    private val deviceNameMaxLength = 8

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The widgets are looked up on the returned view only after setContentView has placed the
        // layout.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.operation_dialog_edittext_green)
        setTitle(OperationRes.getEditDeviceName())

        tv_message = view.findViewById(R.id.tv_message)
        tv_message.text = mMessage
        et_text = view.findViewById(R.id.et_text)
        et_text.setText(mName)
        btn_ok = view.findViewById(R.id.btn_ok)
        btn_ok.setOnClickListener {
            val text = et_text.getText().toString()
            if (TextUtils.isEmpty(text)) {
                et_text.error=Res.getString(R.string.operation_0228_365)
                et_text.requestFocus()
                return@setOnClickListener
            } else if (text.length > deviceNameMaxLength) {
                KitUtil.showToast(OperationRes.getExceedMaximumChar())
                return@setOnClickListener
            }
            // The dialog is dismissed before the listener runs. With no listener set, the accepted
            // text goes nowhere.
            dismiss()
            if (mListener != null) {
                mListener!!.onEditTextOK(text)
            }
        }
        return view
    }

    /**
     * Call these setters before the view is created, because onCreateView copies the values into
     * the widgets only once.
     */
    fun setName(name: String): EditTextDialogFragment {
        mName = name
        return this
    }

    fun setMessage(message: String): EditTextDialogFragment {
        mMessage = message
        return this
    }

    interface OnEditTextOKListener {
        fun onEditTextOK(editText: String)
    }

    fun setListener(listener: OnEditTextOKListener): EditTextDialogFragment {
        this.mListener = listener
        return this
    }

}
