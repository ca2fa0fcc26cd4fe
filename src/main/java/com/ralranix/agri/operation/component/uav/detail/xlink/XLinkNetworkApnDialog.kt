/*
 * Shows a dialog for entering an APN, user name and password, prefilling the first two from the
 * apn property and passing the trimmed entries to the registered listener when OK is pressed. The
 * apn property and the listener must be set before the view is created for the prefill to appear;
 * setListener returns the dialog so calls can be chained. An empty field gets an inline error and
 * is reported as null, but the callback still fires.
 */
package com.ralranix.agri.operation.component.uav.detail.xlink

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

class XLinkNetworkApnDialog : BaseDialogFragment() {
    private var mListener: OnEditTextOKListener? = null
    var apn: APNSetting? = null

    /**
     * Any field may be null; the OK handler passes null for each field left empty.
     */
    class APNSetting(var apn: String?, var name: String?, var pwd: String?)

    interface OnEditTextOKListener {
        fun onEditTextOK(apn: APNSetting?)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setContentView(inflater, R.layout.uav_detail_xlink_apn_dialog)
        // setContentView hands the layout to the base class, whose view is returned here; the !!
        // throws if that view is null.
        return super.onCreateView(inflater, container, savedInstanceState)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(Res.getString(R.string.operation_0228_342))
        // The apn property is read only once here, so later assignments do not refill the fields.
        apn?.let {
            // TextUtils.isEmpty is true for null as well as empty text, so the !! below cannot
            // throw.
            if (!TextUtils.isEmpty(it.apn)) {
                requireView().findViewById<EditText>(R.id.et_apn).setText(it.apn!!.trim())
            }
            if (!TextUtils.isEmpty(it.name)) {
                requireView().findViewById<EditText>(R.id.et_name).setText(it.name!!.trim())
            }
        }
        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // All three fields are checked in turn, so each empty one gets its own error, and
            // focus ends on the last empty field because each check requests it.
            val apn = checkEditText(requireView().findViewById(R.id.et_apn), "APN")
            val name = checkEditText(
                requireView().findViewById(R.id.et_name),
                Res.getString(R.string.operation_0228_340)
            )
            val pwd = checkEditText(
                requireView().findViewById(R.id.et_pwd),
                Res.getString(R.string.operation_0228_341)
            )
            // The callback runs even when some values are null; with no listener set, the press
            // only flags empty fields.
            mListener?.let {
                it.onEditTextOK(APNSetting(apn?.trim(), name?.trim(), pwd?.trim()))
            }
        }
    }

    private fun checkEditText(et: EditText, name: String): String? {
        val text = et.text.toString()
        if (TextUtils.isEmpty(text)) {
            et.error = "Please input $name"
            et.requestFocus()
            return null
        }
        return text
    }


    fun setListener(listener: OnEditTextOKListener): XLinkNetworkApnDialog {
        mListener = listener
        return this
    }
}
