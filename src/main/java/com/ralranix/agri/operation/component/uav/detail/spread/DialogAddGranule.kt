/*
 * Collects a material name from the user. onViewCreated fills the text field with the name last
 * stored by setName and checks on OK that the trimmed text is not empty. It then disables OK and
 * passes the name to the listener set through setOnAddMaterielListener. The dialog never dismisses
 * itself on OK, so the caller decides whether to close it or call setOkButtonEnabled again.
 */
package com.ralranix.agri.operation.component.uav.detail.spread

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

class DialogAddGranule(): BaseDialogFragment() {

    private var mName: String? = null
    private var mListener: ((String) -> Unit)? = null
    lateinit var operation: SpreadCommandOperation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!

        // The content layout is set after the base view is created, and the base view is the one
        // returned.
        setContentView(inflater, R.layout.operation_dialog_spread_add_materiel)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<EditText>(R.id.et_materiel).setText(mName)

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            this.dismiss()
        }

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            val name = view.findViewById<EditText>(R.id.et_materiel).text
                .toString().trim()
            // For example, input of only spaces trims to "", so the field shows an error and takes
            // focus, and the listener is not called.
            if (name.isEmpty()) {
                view.findViewById<EditText>(R.id.et_materiel).error =
                    Res.getString(R.string.operation_0228_15)
                view.findViewById<EditText>(R.id.et_materiel).requestFocus()
                return@setOnClickListener
            }
            // OK stays disabled after a valid submit, so a second tap cannot call the listener
            // again until setOkButtonEnabled(true) is called.
            view.findViewById<Button>(R.id.btn_ok).isEnabled = false
            mListener?.invoke(name)
        }
    }

    fun setName(name: String?) {
        safeUI {
            mName = name;
            view!!.findViewById<EditText>(R.id.et_materiel).setText(mName)
        }
    }

    fun setOkButtonEnabled(enabled: Boolean) {
        safeUI {
            view!!.findViewById<Button>(R.id.btn_ok).isEnabled = enabled
        }
    }

    fun setOnAddMaterielListener(listener: ((String) -> Unit)?) {
        mListener = listener
    }
}
