/*
 * Fills the form from the held NewContractBody and writes the edited fields back into that same
 * object on save. A create clears the guid and stamps a start time before sending. The request
 * goes through XARequest inside a Task. Success shows a toast, tells the listener and closes the
 * dialog. Failure shows the error's message.
 */
package com.ralranix.agri.operation.component.task.contract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.NewContractBody
import com.ralranix.cloud.util.XARequest

/**
 * The contract form: creates a contract on the cloud, or in "CONTRACT_UPDATE" mode saves the
 * changes of the contract set with [setBody]. The listener hears of every saved contract.
 */
class ContractAddFragment : BaseDialogFragment() {

    interface OnCreateContractListener {
        fun onCreate()
    }

    /**
     * The listener, mode and body are read only in initView and save, so the setters need to be
     * called before the view is built.
     */
    private var listener: OnCreateContractListener? = null
    private var mode: String = MODE_CREATE
    private var body: NewContractBody = NewContractBody()

    override fun getLayoutId(): Int = R.layout.operation_fragment_contract_add

    fun setOnCreateContractListener(listener: OnCreateContractListener?) {
        this.listener = listener
    }

    fun setMode(mode: String) {
        this.mode = mode
    }

    fun setBody(body: NewContractBody) {
        this.body = body
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        container.findViewById<TextView>(R.id.tv_title).setText(
            if (mode == MODE_UPDATE) R.string.operation_contract_edit else R.string.operation_contract_new
        )
        container.findViewById<EditText>(R.id.et_name).setText(body.name)
        container.findViewById<EditText>(R.id.et_crop).setText(body.crop)
        // A zero or negative area or price shows an empty field rather than "0.0".
        container.findViewById<EditText>(R.id.et_area_size).setText(if (body.area_size > 0) body.area_size.toString() else "")
        container.findViewById<EditText>(R.id.et_unit_price).setText(if (body.unit_price > 0) body.unit_price.toString() else "")
        container.findViewById<EditText>(R.id.et_address).setText(body.address)
        container.findViewById<EditText>(R.id.et_description).setText(body.description)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        container.findViewById<ImageButton>(R.id.btn_back).setOnClickListener { close() }
        container.findViewById<Button>(R.id.btn_save).setOnClickListener { save(container) }
    }

    private fun save(container: View) {
        val name = container.findViewById<EditText>(R.id.et_name).text.toString().trim()
        // An empty trimmed name stops here, before any field is copied into body.
        if (name.isEmpty()) {
            KitUtil.showErrorToast(R.string.operation_contract_name_empty)
            return
        }
        body.name = name
        body.crop = container.findViewById<EditText>(R.id.et_crop).text.toString().trim()
        // Empty or unparseable input, such as "abc", is stored as 0.0.
        body.area_size = container.findViewById<EditText>(R.id.et_area_size).text.toString().toDoubleOrNull() ?: 0.0
        body.unit_price = container.findViewById<EditText>(R.id.et_unit_price).text.toString().toDoubleOrNull() ?: 0.0
        body.address = container.findViewById<EditText>(R.id.et_address).text.toString().trim()
        body.description = container.findViewById<EditText>(R.id.et_description).text.toString().trim()
        // Outside update mode the guid is blanked, so even a body taken from an existing contract
        // is sent as a new one.
        if (mode != MODE_UPDATE) {
            body.guid = ""
            if (body.start_at == 0L) {
                // Seconds since the epoch, for example 5500 ms gives 5. A start time already set
                // is kept.
                body.start_at = System.currentTimeMillis() / 1000
            }
        }
        Task.singleTask {
            val user = AccountManager.instance.user
            // The signed-in user becomes the owner only when none is set, so an edited contract
            // keeps its owner.
            if (body.user_uid.isEmpty()) {
                body.user_uid = user.guid
            }
            XARequest(Cloud.AGRI.saveContract(user.accessToken, body)).execute()
        }.success {
            safeUI {
                KitUtil.showSuccessToast(R.string.operation_contract_saved)
                // The listener is told before the dialog closes.
                listener?.onCreate()
                close()
            }
        }.error {
            safeUI {
                // Falls back to the generic failure text when the error has no message.
                KitUtil.showErrorToast(it.message ?: getString(R.string.operation_common_op_fail))
            }
        }.start()
    }

    companion object {
        const val MODE_CREATE = "CONTRACT_CREATE"
        const val MODE_UPDATE = "CONTRACT_UPDATE"
    }
}
