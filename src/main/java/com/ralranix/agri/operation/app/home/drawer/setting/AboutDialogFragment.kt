/*
 * Shows a full-window about screen with the app name, a version text built from AppDomain.info, a
 * divided list of modules and a terms-of-service link. onCreateView hands the layout to the base
 * dialog first, and onViewCreated then fills every view through initView, so each getView()!!
 * lookup there relies on the view already existing. The nested adapter draws one row per
 * IModuleInfo.
 */
package com.ralranix.agri.operation.app.home.drawer.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.xa.xdk.util.LocalData
import com.ralranix.agri.app.AppDomain
import com.ralranix.agri.base.widget.dialog.OKDialog
import com.ralranix.agri.common.interfaces.IModuleInfo
import com.ralranix.agri.common.utils.UnixTimeUtil
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration

class AboutDialogFragment : BaseFullWindowDialogFragment() {

    private val adapter = ModuleItemAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The content layout must be set before super.onCreateView builds the view it returns.
        setContentView(inflater, R.layout.operation_dialog_about)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        setTitle(R.string.about)
        getView()!!.findViewById<TextView>(R.id.tv_app_name).apply {
            text = Res.getString(R.string.app_name)
        }
        val appInfo = AppDomain.info
        // Lines are separated by a blank line; for example, version "2.1" and build "7" give
        // "v2.1", a blank line, "Build 7", a blank line, then the date.
        val builder = StringBuilder()
        builder.append("v${appInfo.version}")
        builder.append("\n\n")
        builder.append("Build ${AppDomain.info.build}")

        // Debug builds show the build time formatted from buildTimes, and other builds show the
        // stored buildDate string. Both end with a trailing space.
        if (AppConfig.isDebugMode()) {
            builder.append("\n\n")
            builder.append("${UnixTimeUtil.toLongDateString(AppDomain.info.buildTimes)} ")
        } else {
            builder.append("\n\n")
            builder.append("${appInfo.buildDate} ")
        }

        // Any stage other than exactly "release" is uppercased after a second space, so stage
        // "beta" gives the date followed by two spaces and "BETA".
        if (appInfo.buildStage != "release") {
            builder.append(' ')
            builder.append(appInfo.buildStage.toUpperCase())
        }
        getView()!!.findViewById<TextView>(R.id.tv_app_version).apply {
            text = builder.toString()
        }
        getView()!!.findViewById<RecyclerView>(R.id.rv_module).apply {
            layoutManager = LinearLayoutManager(this@AboutDialogFragment.context)
        }
        getView()!!.findViewById<RecyclerView>(R.id.rv_module).addItemDecoration(
            DividerItemDecoration(
                context,
                1,
                resources.getColor(R.color.operation_color_divider)
            )
        )
        // bindToRecyclerView attaches the adapter to the list, and setNewData then replaces its
        // rows with AppDomain.modules.
        adapter.bindToRecyclerView(getView()!!.findViewById(R.id.rv_module))
        adapter.setNewData(AppDomain.modules)
        getView()!!.findViewById<TextView>(R.id.tv_terms_of_service).setOnClickListener {
            // The text is looked up on each click. The dialog opens only when the provider is a
            // TextProvider with non-empty text; otherwise the click does nothing, and the length
            // check makes content!! non-null.
            val textProvider = LocalData.getProvider("terms_of_service") as? LocalData.TextProvider
            val content = textProvider?.text
            if (content?.length ?: 0 > 0) {
                OKDialog()
                    .setTitle(R.string.common_terms_of_service)
                    .setMessage(content!!)
                    .show(parentFragmentManager)
            }

        }


    }

    class ModuleItemAdapter :
        BaseQuickAdapter<IModuleInfo, BaseViewHolder>(R.layout.operation_item_module) {
        /**
         * Each row shows the module's name and version.
         */
        override fun convert(helper: BaseViewHolder, item: IModuleInfo) {
            helper.setText(R.id.tv_module_name, item.moduleName)
                .setText(R.id.tv_module_version, item.moduleVersion)
        }

    }
}
