/*
 * Shows a drone's modules as a pull-to-refresh list and adds tools for the flight controller,
 * including IMU calibration and reading and writing its configuration. A refresh clears the list
 * and starts GetUavModulesTask, and its success handler can pass the result to
 * updateModuleListView. That method sorts the modules by type and merges types 0x13 and 0x17 into
 * one group row each. ModuleAdapter then picks an icon, name, colour and upgrade badge for each
 * row using getModuleResource and hasNewVersion. Calibration and configuration work runs through
 * task objects, and their results come back to named handler classes or inline callbacks.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.ModuleVersion
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.UavProducts
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.session.task.CalibrateIMUTask
import com.ralranix.agri.operation.base.session.task.GetUavModulesTask
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.upgrade.FirmwareUpgradeManager
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ControllerConfig
import com.ralranix.agri.operation.session.update.FirmwareUtil
import io.reactivex.disposables.CompositeDisposable
import java.util.Collections
import java.util.Locale

/**
 * A refresh starts from onResume, because beginRefreshing there makes the refresh layout delegate
 * call refreshModulesImmediately.
 */
class DetailFragmentModule : UavDetailFragmentBase() {
    companion object {
        private const val ID_TYPE_SN = 0
        private const val ID_TYPE_FCID = 1
    }

    /**
     * Holds which ID the debug banner summary shows. It starts at ID_TYPE_SN and toggles between 0
     * and 1 on each summary click.
     */
    private var idType = 0

    /**
     * Orders modules by ascending numeric type only. Equal types compare as 0, so a stable sort
     * keeps their original relative order inside each type.
     */
    class ModuleComparator : Comparator<ModuleInfo> {
        override fun compare(left: ModuleInfo, right: ModuleInfo): Int {
            return when {
                left.type > right.type -> 1
                left.type < right.type -> -1
                else -> 0
            }
        }
    }

    open class ModuleDescription(
            var name: String
    ) : ModuleInfo() {
        var extends: MutableList<Array<String>> = mutableListOf()
    }

    /**
     * Collects several modules into one list row. The row's own type and versions are copied from
     * the first member added.
     */
    open class ModuleGroupDescription(name: String) : ModuleDescription(name) {
        val items: MutableList<ModuleInfo> = mutableListOf()
        /**
         * Returns true as soon as any member is not online. An empty group returns false.
         */
        fun hasOffline(): Boolean {
            for (i in items) {
                if (!i.isOnline()) {
                    return true
                }
            }
            return false
        }
    }

    class EscModuleGroupDescription(name: String) : ModuleGroupDescription(name)

    class RadarModuleGroupDescription(name: String) : ModuleGroupDescription(name)

    /**
     * Holds the display name and icons for one module type. Types without their own artwork fall
     * back to the common online and offline icons.
     */
    class ModuleResource(var name: String, var iconId: Int = R.mipmap.ic_module_common, var iconDisableId: Int = R.mipmap.ic_module_common_offline)

    inner class ModuleAdapter : BaseQuickAdapter<ModuleDescription, BaseViewHolder>(R.layout.main_uav_info_module_item_v3) {
        override fun convert(vh: BaseViewHolder, item: ModuleDescription) {
            val resource = getModuleResource(item.type)
            // Type 1 always counts as online here, even if isOnline() returns false.
            val online = item.isOnline() || item.type == 1
            val version = item.firmwareVersion
            // A group row counts as online only when none of its members is offline. The group's
            // own status is not used.
            val alert = if (item is ModuleGroupDescription) !item.hasOffline() else online
            // The upgrade badge is suppressed for type 3 at firmware 1.1.0, even when the server
            // lists a newer version.
            val new = hasNewVersion(uav.sn,item) && (!(item.type == 3 && version == ModuleVersion.toLong(1, 1, 0)))

            // When a row is not online, it shows the disabled icon, the name followed by the
            // offline suffix, and the title colour instead of the enabled colour.
            vh.setImageResource(R.id.tv_id, if (alert) resource.iconId else resource.iconDisableId).setText(R.id.tv_name, if (alert) resource.name else {
                resource.name + " " + Res.getString(R.string.main_module_offline)
            }).setTextColor(R.id.tv_name, OperationRes.getColor(if (alert) R.color.operation_color_text_enabled else R.color.operation_color_text_title)).setText(R.id.tv_text, Version.toString(version)).setVisible(R.id.iv_new, new)
        }
    }

    /**
     * Created on first access, which happens in initView when the adapter is attached to the
     * RecyclerView.
     */
    private val adapter by lazy {
        ModuleAdapter()
    }

    private val disposables = CompositeDisposable()

    override fun getLayoutId(): Int = R.layout.uav_detail_module

    override fun onResume() {
        super.onResume()
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
    }

    override fun onPause() {
        super.onPause()
        // Clears the subscriptions when the fragment pauses.
        disposables.clear()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The divider keeps its default drawable if this resource cannot be loaded.
        ContextCompat.getDrawable(view.context, R.drawable.base_shape_divider_item)?.let {
            divider.setDrawable(it)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_modules).isHorizontalFadingEdgeEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rv_modules).isVerticalFadingEdgeEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rv_modules).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_modules).addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.rv_modules).adapter = adapter

        val uavSn = uav.sn
        val model = UavProducts.fromSN(uavSn)
        Banner.setTitle(requireView().findViewById(R.id.banner), Res.getString(R.string.operation_uav_detail_module))
        // The summary first shows the drone name followed by the product model derived from its
        // SN. A debug-mode click later replaces it with the SN or FCID text.
        Banner.setSummary(requireView().findViewById(R.id.banner), "${uav.name} ${model.model}")
    }

    override fun initListener() {
        // The max-height row is made visible and clickable only when the config flag is on.
        // Otherwise it keeps its layout visibility and its action is disabled.
        if (AppConfig.USER.ETC_HEIGHT_MAX) {
            requireView().findViewById<TextSaoItem>(R.id.item_max_height).setActionClickable(true)
            requireView().findViewById<TextSaoItem>(R.id.item_max_height).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_max_height).setActionClickable(false)
        }
        requireView().findViewById<TextSaoItem>(R.id.item_max_height).setOnClickAction {
            MaxHeightDialog().apply {
                this.uav = this@DetailFragmentModule.uav
            }.show(parentFragmentManager)
        }
        adapter.setOnItemClickListener(ModuleItemClickListener(this))
        val refreshViewHolder = BGANormalRefreshViewHolder(requireView().context, false)
        // 设置下拉刷新的风格
        refreshViewHolder.setPullDownRefreshText((resources.getString(R.string.common_pull_down) + ""))
        refreshViewHolder.setRefreshingText((resources.getString(R.string.common_pull_down_refreshing) + ""))
        refreshViewHolder.setReleaseRefreshText((resources.getString(R.string.common_pull_down_ok) + ""))
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(refreshViewHolder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                refreshModulesImmediately()
            }

            // Returning false turns off load-more, so the layout supports pull-down refresh only.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
        // The ID toggle on the banner summary is only wired up in debug mode. For example, the
        // first click sets idType to 1 and shows the FCID, and the second click returns it to 0
        // and shows the SN.
        if (AppConfig.isDebugMode()) {
            Banner.setSummaryClick(requireView().findViewById(R.id.banner)) {
                idType++
                idType %= 2
                updateIDText(idType)
            }
        }
        requireView().findViewById<Button>(R.id.btn_calibration).setOnClickListener(ImuCalibrationClickListener(this))
        requireView().findViewById<ButtonSaoItem>(R.id.item_fc_params_fix).setClickAction(ButtonSaoItemHandler)
        // The FC info row is hidden, but its click handler is still attached.
        requireView().findViewById<TextSaoItem>(R.id.item_fc_info).visibility = View.GONE
        requireView().findViewById<TextSaoItem>(R.id.item_fc_info).setOnClickAction(InitListenerClickHandler(this))
    }

    override fun onUpdate(timestamp: Long) {
        // Covers the page with the white mask whenever the drone is offline.
        whiteMask.setVisible(!isOnline)
    }

    fun updateModuleListView(modules: List<ModuleInfo>) {
        // Sorting first makes groups list rows in ascending type order. For example, types [0x17,
        // 0x01, 0x13, 0x13] become the rows FC, one 0x13 group with 2 items, and one 0x17 group.
        Collections.sort(modules, ModuleComparator())

        val groups: MutableList<ModuleDescription> = mutableListOf()
        var escModules: EscModuleGroupDescription? = null
        var radarModules: RadarModuleGroupDescription? = null

        modules.forEach { item ->
            when (item.type) {
                // Only the first 0x13 module creates the group and adds it to groups. Every 0x13
                // module, including that first one, is then added to its items.
                0x13 -> {
                    if (escModules == null) {
                        escModules = EscModuleGroupDescription(getModuleResource(item.type).name)
                        (escModules as EscModuleGroupDescription).type = item.type
                        (escModules as EscModuleGroupDescription).firmwareVersion = item.firmwareVersion
                        (escModules as EscModuleGroupDescription).hardwareVersion = item.hardwareVersion
                        groups.add(escModules as EscModuleGroupDescription)
                    }
                    (escModules as EscModuleGroupDescription).items += item
                }
                0x17 -> {
                    if (radarModules == null) {
                        radarModules = RadarModuleGroupDescription(getModuleResource(item.type).name)
                        (radarModules as RadarModuleGroupDescription).type = item.type
                        (radarModules as RadarModuleGroupDescription).firmwareVersion = item.firmwareVersion
                        (radarModules as RadarModuleGroupDescription).hardwareVersion = item.hardwareVersion
                        groups.add(radarModules as RadarModuleGroupDescription)
                    }
                    (radarModules as RadarModuleGroupDescription).items += item
                }
                else -> {
                    // Any other type becomes its own row, with its fields copied from the module.
                    groups += ModuleDescription(getModuleResource(item.type).name).apply {
                        this.id = item.id
                        this.index = item.index
                        this.type = item.type
                        this.port = item.port
                        this.status = item.status
                        this.firmwareVersion = item.firmwareVersion
                        this.hardwareVersion = item.hardwareVersion
                    }
                }
            }
        }


        // Replaces all rows at once, so a module that is gone from the new list disappears from
        // the view.
        adapter.setNewData(groups)
    }

    /**
     * Empties the list before the request, so stale rows are not shown while the modules load.
     */
    private fun refreshModulesImmediately() {
        // Captures the current uav in a local value, so both handlers receive the same instance
        // that the request was started with.
        val uav = uav
        adapter.setNewData(ArrayList())
        GetUavModulesTask(uav).success(RefreshModulesImmediatelySuccessHandler(this,uav)).error(RefreshModulesImmediatelyErrorHandler(this,uav)).start()
    }

    fun updateFromServer() {
        val uav = uav
        Task.singleTask(UpdateFromServerTaskAction(uav)).success(UpdateFromServerSuccessHandler(this,uav)).error(UpdateFromServerErrorHandler(this,uav)).start()
    }

    fun startCalibrateIMU() {
        val uav = uav
        // Shows a loading dialog and speaks the same message while calibration runs.
        val loading = Dialogs.loading("正在校准飞控，请勿震动无人机").show(parentFragmentManager)
        KitUtil.speak("正在校准飞控，请勿震动无人机")
        CalibrateIMUTask(uav).onSuccess(object : AbstractTask.Action<Int> {
            override fun call(t: Int?) {
                // The dialog is dismissed only if it is still attached. Feedback stops if the
                // fragment itself has been detached.
                if (loading.isAdded) {
                    loading.dismiss()
                }
                if (!isAdded) {
                    return
                }
                // -1, -2 and 4 show error toasts, and 3 shows a success toast. Each of these is
                // also spoken, and any other value, including null, gives no feedback.
                when (t) {
                    -1 -> {
                        KitUtil.showErrorToast("校准超时（120秒）")
                        KitUtil.speak("校准超时")
                    }
                    -2 -> {
                        KitUtil.showErrorToast("校准中断")
                        KitUtil.speak("校准中断")
                    }
                    3 -> {
                        KitUtil.showSuccessToast("校准成功")
                        KitUtil.speak("校准成功")
                    }
                    4 -> {
                        KitUtil.showErrorToast("校准失败")
                        KitUtil.speak("校准失败")
                    }
                    else -> {
                    }
                }
            }
        }).onError(object : AbstractTask.Action<Throwable> {
            override fun call(t: Throwable?) {
                if (loading.isAdded) {
                    loading.dismiss()
                }
                if (!isAdded) {
                    return
                }
                KitUtil.showErrorToast("校准指令出错")
                KitUtil.speak("校准指令出错")
            }
        }).start()
    }

    private fun updateIDText(idType: Int) {
        val uav = uav
        when (idType) {
            ID_TYPE_SN -> {
                // A null SN is shown as the unknown string.
                val sn = uav.sn ?: Res.getString(R.string.unknown)
                Banner.setSummary(requireView().findViewById(R.id.banner), String.format(Locale.getDefault(), "SN: %s", sn))
            }
            ID_TYPE_FCID -> {
                // Prefers the id of the type 1 module, in upper case. If that module has no id,
                // the result is an empty string. If there is no type 1 module, it falls back to
                // uav.fcId, and then to the unknown string.
                val fcId = when {
                    uav.moduleManager.contain(1) -> uav.moduleManager.find(1)?.id?.toUpperCase(Locale.getDefault())
                            ?: ""
                    uav.fcId != null -> uav.fcId!!
                    else -> Res.getString(R.string.unknown)
                }
                Banner.setSummary(requireView().findViewById<View>(R.id.banner), String.format(Locale.getDefault(), "FCID: %s", fcId))
            }
        }
    }

    /**
     * Maps a numeric module type to its name and icons. 0x19 reuses the 0x0A icons, and 0x15 uses
     * a disabled icon as its offline image.
     */
    private fun getModuleResource(type: Int): ModuleResource {
        return when (type) {
            0x01 -> ModuleResource(Res.getString(R.string.uav_detail_module_fc), R.mipmap.ic_module_0x01, R.mipmap.ic_module_0x01_offline)
            0x03 -> ModuleResource(Res.getString(R.string.uav_gnss), R.mipmap.ic_module_0x03, R.mipmap.ic_module_0x03_offline)
            0x05 -> ModuleResource(Res.getString(R.string.uav_detail_module_xlink), R.mipmap.ic_module_0x05, R.mipmap.ic_module_0x05_offline)
            0x0A -> {
                ModuleResource(Res.getString(R.string.uav_detail_module_spray), R.mipmap.ic_module_0x0a, R.mipmap.ic_module_0x0a_offline)
            }
            0x19 -> {
                ModuleResource(Res.getString(R.string.uav_detail_module_spread), R.mipmap.ic_module_0x0a, R.mipmap.ic_module_0x0a_offline)
            }
            0x0B -> ModuleResource(Res.getString(R.string.uav_detail_module_sonar), R.mipmap.ic_module_0x0b, R.mipmap.ic_module_0x0b_offline)
            0x0C -> ModuleResource(Res.getString(R.string.module_name_battery), R.mipmap.ic_module_0x0c, R.mipmap.ic_module_0x0c_offline)
            0x0E -> ModuleResource(Res.getString(R.string.uav_detail_module_camera))
            0x0F -> ModuleResource(Res.getString(R.string.uav_detail_module_debugger))
            0x11 -> ModuleResource(Res.getString(R.string.uav_detail_module_nfc))
            0x12 -> ModuleResource(Res.getString(R.string.uav_detail_module_hub))
            0x13 -> {
                ModuleResource(Res.getString(R.string.module_name_0x13), R.mipmap.ic_module_0x13, R.mipmap.ic_module_0x13_offline)
            }
            0x15 -> ModuleResource(Res.getString(R.string.module_name_0x15), R.mipmap.ic_module_0x15, R.mipmap.ic_module_0x15_disabled)
            0x16 -> ModuleResource(Res.getString(R.string.module_name_0x16), R.mipmap.ic_module_0x16, R.mipmap.ic_module_0x16_offline)
            0x17 -> {
                ModuleResource(Res.getString(R.string.module_name_0x17), R.mipmap.ic_module_0x17, R.mipmap.ic_module_0x17_offline)
            }
            else -> {
                // Unknown types get the unknown label with the type appended in lowercase hex. For
                // example, type 26 becomes the label followed by "0x1a".
                ModuleResource(Res.getString(R.string.uav_detail_module_unknown) + "0x" + Integer.toHexString(type))
            }
        }
    }

    /**
     * Looks up this drone's firmware list under "UAV_" plus its SN. It returns false for a null
     * SN, a missing list or no entry whose key matches the module type. Otherwise it reports an
     * update when the server version is higher than the installed one, or whenever
     * ALWAYS_NEED_UPGRADE is set. Any exception during the comparison yields false.
     */
    private fun hasNewVersion(uavSn: String?, item: ModuleDescription): Boolean {
        val mtList = FirmwareUpgradeManager.get("UAV_" + (uavSn ?: return false)) ?: return false

        val mt = mtList.firstOrNull { it.key == FirmwareUtil.convertUavModuleTypeToMTKey(item.type) }
                ?: return false

        try {
            return mt.serverVersion > item.firmwareVersion || FirmwareUpgradeManager.ALWAYS_NEED_UPGRADE
        } catch (e: Exception) {
            return false
        }
    }

    override fun getTabIcon(): Int {
        return R.drawable.operation_selector_tab_fc
    }

    override fun checkProblem() {
        // Always reports zero problems for this tab.
        setProblemCount(0)
    }

    fun loadConfig(){
        Task.singleTask {
            // Both the session and the drone's local endpoint must exist. Otherwise the block
            // throws before any command is sent.
            val session = SessionManager.getLocalSession() ?: throw Exception("no session")
            val endpoint = uav.localEndpoint
            if (endpoint == null) {
                throw Exception("no endpoint")
            }
            val cmd = CommandManager.getFcCommand().getControllerConfig(ControllerConfig.Get.Param(1, 8, 356))
            // Sends the read command to the drone's endpoint and casts the reply to the Get
            // result. The raw data is passed to LoadConfigSuccessHandler.
            val result = session.call(cmd).setTo(endpoint).execute().notNullResult as ControllerConfig.Get.Result
            result.data
        }.success (LoadConfigSuccessHandler ).error (LoadConfigErrorHandler ).start()
    }

    /**
     * Reads the controller parameters and passes the bytes to action through
     * LoadControllerParamsSuccessHandler.
     */
    private fun loadControllerParams(action: (data:ByteArray)->Unit){

        Task.singleTask {
            val session = SessionManager.getLocalSession() ?: throw IllegalArgumentException("no session")
            val endpoint = uav.localEndpoint
            if (endpoint == null) {
                throw IllegalArgumentException("no endpoint")
            }
            val cmd = CommandManager.getFcCommand().getControllerConfig(ControllerConfig.Get.Param(1, 8, 352))
            val result = session.call(cmd).setTo(endpoint).execute().notNullResult as ControllerConfig.Get.Result
            // Only an 8-byte reply is accepted. Any other size throws instead of reaching action.
            if(result.data.size != 8){
                throw IllegalArgumentException("invalid data size")
            }
            result.data!!
        }.success (LoadControllerParamsSuccessHandler(this,action )).error (LoadControllerParamsErrorHandler ).start()
    }

    private fun checkControllerParams(){
        val uav = uav
        // Checks are skipped unless module type 1 meets the 1.87.0 version requirement.
        if(!uav.moduleManager.require(1, ModuleVersion.toLong("1.87.0"))){
            return
        }
        loadControllerParams(ControllerParamsChecker(this))
    }

    /**
     * Writes newParams to the same second argument, 352, that loadControllerParams reads. The Set
     * result goes to FixControllerParamsSuccessHandler, and failures go to
     * FixControllerParamsFailureHandler.
     */
    fun fixControllerParams(newParams:ByteArray){

        Task.singleTask {
            val session = SessionManager.getLocalSession() ?: throw Exception("no session")
            val endpoint = uav.localEndpoint
            if (endpoint == null) {
                throw Exception("no endpoint")
            }
            val cmd = CommandManager.getFcCommand().setControllerConfig(ControllerConfig.Set.Param(1, 352, newParams))
            val result = session.call(cmd).setTo(endpoint).execute().notNullResult as ControllerConfig.Set.Result
            result
        }.success (FixControllerParamsSuccessHandler(this )).error (FixControllerParamsFailureHandler(this )).start()
    }
}
