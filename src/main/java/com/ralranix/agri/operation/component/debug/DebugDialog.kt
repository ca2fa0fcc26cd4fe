/*
 * Debug menu dialog whose five buttons share one click handler. Three buttons open the debug,
 * factory and function config dialogs, one relaunches the app at once, and the idling check button
 * does nothing.
 */
package com.ralranix.agri.operation.component.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.xa.xdk.common.Res
import com.xa.xdk.common.utils.AppUtils
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment

/**
 * 开发调试模式对话框
 */
class DebugDialog : BaseDialogFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.start_debug_dialog)
        setTitle(Res.getString(R.string.common_debug))
        view.findViewById<Button>(R.id.btn_option_debug).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_option_factory).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_option_function).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_restart).setOnClickListener(this)
        view.findViewById<Button>(R.id.item_idling_check).setOnClickListener(this)
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_option_debug -> {
                val dialog = DebugConfigDialog()
                dialog.setTitle("调试")
                // The dialog is shown on fragmentManager, the manager this dialog itself is
                // attached to.
                dialog.show(fragmentManager)
            }
            R.id.btn_option_factory -> {
                val dialog = FactoryConfigDialog()
                dialog.setTitle("工厂")
                dialog.show(fragmentManager)
            }
            R.id.btn_option_function -> {
                val dialog = FunctionConfigDialog()
                dialog.setTitle("功能")
                // Only the function dialog is made non-cancelable, so back press or an outside
                // touch cannot dismiss it.
                dialog.setCancelable(false)
                dialog.show(fragmentManager)
            }
            // This relaunches directly with no confirmation, unlike the reboot-option path in
            // DebugConfigDialog.
            R.id.btn_restart -> AppUtils.relaunchApp(true)
            R.id.item_idling_check -> {}
        }
    }

    interface OnRestartListener {

        fun onRestart()
    }

}
