/*
 * Opens full-window and lists the AppConfig.DEBUG options through ConfigAdapter, whose reboot
 * callback sets a flag here. Each time the dialog pauses, it saves the config through
 * ConfigHelper. If a reboot-flagged option was toggled, it then shows a warning whose OK button
 * relaunches the app.
 */
package com.ralranix.agri.operation.component.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xa.xdk.common.Res
import com.xa.xdk.common.utils.AppUtils
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.config.helper.ConfigHelper
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment

class DebugConfigDialog : BaseFullWindowDialogFragment() {

    private lateinit var mRvOptions: RecyclerView

    /**
     * Set once any option flagged for reboot is toggled; it is cleared once the relaunch prompt
     * is shown.
     */
    private var reboot = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the base class returns no view.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setContentView(inflater, R.layout.dialog_debug_option)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        mRvOptions = view.findViewById(R.id.rv_options)
        initListener()

        mRvOptions.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRvOptions.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        mRvOptions.adapter =
            ConfigAdapter(requireContext(), AppConfig.DEBUG, object : ConfigAdapter.RebootListener {
                override fun onReboot() {
                    reboot = true
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Because saving happens in onPause and not on each toggle, every pause writes the config,
        // not only closing the dialog.
        ConfigHelper.save(requireContext(), AppConfig.DEBUG)
        if (reboot) {
            // Clearing the flag before showing the prompt means a later pause prompts again only
            // if another reboot option is toggled.
            reboot = false
            Dialogs.warningOK(Res.getString(R.string.operation_0228_296))
                .setOnOkClick {
                    AppUtils.relaunchApp(true)
                }
                .show(parentFragmentManager)
        }
    }

    private fun initListener() {

    }
}
