/*
 * Shows the UAV's local link quality and up to three cellular networks reported by the XLink
 * 5-in-1 module, and lets the user store an APN for each network and send it to the UAV. onResume
 * resets lastUpdateTime and polls network status at once. onUpdate then refreshes the local-link
 * row and both charts on each tick, and starts another status poll once more than 4000 ms have
 * passed since the last one. Each poll runs as a SingleTask and posts its result back through
 * postUI to onUpdateNetworkStatusOK, which shows, hides and labels the three network rows. APN
 * edits are saved through ProfileUtil under XLINK_APN_SETTING, keyed by network id, before the
 * command goes to the UAV's local endpoint.
 */
package com.ralranix.agri.operation.component.uav.detail.xlink

import android.os.Bundle
import android.view.View

import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.chart.SimpleLineChart
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.XLinkContentHelper
import com.ralranix.agri.operation.component.uav.detail.module.Banner
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.SessionCallback
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkAPNData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkSwitchData
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult

class DetailFragmentXLink : UavDetailFragmentBase() {

    /**
     * Millisecond time of the last status poll started from onUpdate. Zero makes the next tick
     * pass the 4000 ms check, because the current time minus zero is always larger than 4000.
     */
    private var lastUpdateTime: Long = 0

    /**
     * Both charts are created in initView, so onUpdate must not run before initView or the
     * lateinit access throws.
     */
    private lateinit var qualityChart: SimpleLineChart
    private lateinit var rssiChart: SimpleLineChart
    /**
     * Holds only the newest switch task, because each setNetworkEnabled call replaces it.
     */
    private var setNetworkTask: SingleTask<*>? = null

    /**
     * Fixed flag read through isEnableApn to decide whether the network rows are clickable.
     */
    private val enableNetworkApn: Boolean = true

    private val enableNetworkSwitch: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.operation_uav_detail_xlink
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        Banner.setTitle(requireView().findViewById(R.id.banner), Res.getString(R.string.uav_detail_xlink))
        // The quality chart keeps the chart's default Y range.
        qualityChart = SimpleLineChart().apply { addTo(view, R.id.chart_dt) }
        rssiChart = SimpleLineChart().apply {
            // RSSI is drawn on a fixed axis from -100 up to -20 instead of the chart defaults.
            maxY = -20
            minY = -100
            addTo(view, R.id.chart_cloud_rssi)
        }
    }

    override fun initListener() {
        // While APN setting is enabled, each network row opens the APN dialog of its SIM.
        requireView().findViewById<TextSaoItem>(R.id.item_link_network1).setActionClickable(isEnableApn)
        requireView().findViewById<TextSaoItem>(R.id.item_link_network1).setOnClickAction {
            // The string keys the stored profile entry and the number is the slot index in the APN
            // command, so "network_1" pairs with slot 0, up to "network_3" with slot 2.
            setupAPN("network_1", 0)
        }

        requireView().findViewById<TextSaoItem>(R.id.item_link_network2).setActionClickable(isEnableApn)
        requireView().findViewById<TextSaoItem>(R.id.item_link_network2).setOnClickAction {
            setupAPN("network_2", 1)
        }

        requireView().findViewById<TextSaoItem>(R.id.item_link_network3).setActionClickable(isEnableApn)
        requireView().findViewById<TextSaoItem>(R.id.item_link_network3).setOnClickAction {
            setupAPN("network_3", 2)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the timestamp makes the first onUpdate after resuming poll again, even though a
        // poll has just been started here.
        lastUpdateTime = 0
        startUpdateNetworkStatus()
    }

    private fun setNetworkEnabled(network: Int, enabled: Boolean) {
        setNetworkEnabled(uav, network, enabled)
    }

    /**
     * The dialog is prefilled with the stored apn and name and a null password, because the
     * password is never stored.
     */
    private fun setupAPN(objectId: String, index: Int) {
        val apn = ProfileUtil.getString(XLINK_APN_SETTING, objectId, "apn", null)
        val name = ProfileUtil.getString(XLINK_APN_SETTING, objectId, "name", null)
        val dialog = XLinkNetworkApnDialog()
        dialog.apn = XLinkNetworkApnDialog.APNSetting(apn, name, null)
        dialog.setListener(object : XLinkNetworkApnDialog.OnEditTextOKListener {
            override fun onEditTextOK(apn: XLinkNetworkApnDialog.APNSetting?) {
                // The password takes part in the completeness check even though it is never
                // prefilled, so each reopening needs it entered again.
                if (apn == null) {
                    KitUtil.showErrorToast("APN设置参数为空")
                } else if (apn.name == null || apn.pwd == null || apn.apn == null) {
                    KitUtil.showErrorToast("APN设置参数为不完整")
                } else {
                    // Only apn and name are saved, and they are saved before the session check, so
                    // they persist even when the command cannot be sent.
                    ProfileUtil.putString(XLINK_APN_SETTING, objectId, "apn", apn.apn!!)
                    ProfileUtil.putString(XLINK_APN_SETTING, objectId, "name", apn.name!!)
                    // A missing session or endpoint shows the failure toast and sends nothing.
                    val session = SessionManager.getLocalSession()
                    val endpoint = uav.localEndpoint
                    if (session == null || endpoint == null) {
                        KitUtil.showToast(R.string.operation_common_op_fail)
                        return
                    }
                    // The slot index and all three fields go to the UAV's local endpoint in one
                    // APN command.
                    session.call(
                        CommandManager.otherCommand.setXLink5in1NetworkAPN(
                            SetXLink5In1NetworkAPNData(
                                index,
                                apn.apn,
                                apn.name,
                                apn.pwd
                            )
                        )
                    ).setTo(endpoint)
                        .enqueue(object : SessionCallback<Boolean> {
                            // The dialog is dismissed only on success, so after a failure it stays
                            // open with the entered values.
                            override fun onSuccess(call: ISessionCall<Boolean>, data: IResp<Boolean>) {
                                safeUI {
                                    KitUtil.showToast(R.string.operation_common_op_ok)
                                    dialog.dismiss()
                                }
                            }

                            // The isAdded check keeps the toast from firing after the fragment has
                            // been detached.
                            override fun onFailure(call: ISessionCall<Boolean>, e: Throwable) {
                                if (isAdded) {
                                    KitUtil.showToast(R.string.operation_common_op_fail)
                                }
                            }
                        })
                }
            }
        })
        dialog.show(parentFragmentManager)
    }

    /**
     * True only when the switch flag is set and the app runs in debug mode.
     */
    private val isSupportNetworkSwitch: Boolean
        get() = enableNetworkSwitch && AppConfig.isDebugMode()

    /**
     * When mcc and mnc are both zero this gives the no-service text. Otherwise it joins the
     * operator name and the mode text with one space. rssi does not take part in the text.
     */
    private fun getNetworkFullName(mcc: Int, mnc: Int, mode: Int, rssi: Int): String {
        return if (mcc == 0 && mnc == 0) {
            Res.getString(R.string.xlink_network_no_service)
        } else {
            XLinkContentHelper.networkNameToString(mcc, mnc) + " " +
                    XLinkContentHelper.networkModeToString(mcc, mnc, mode)
        }
    }

    override fun onUpdate(timestamp: Long) {
        // requireView below would throw once the fragment is detached, so updates stop here.
        if (!isAdded) {
            return
        }
        val uav = uav

        // Link status 1 supplies the local link quality, its history for the quality chart and its
        // RSSI history.
        val localLinkQuality = uav.getLinkStatus(1).getQuality()
        requireView().findViewById<TextSaoItem>(R.id.item_link_local).text = getUavLinkLocalString(localLinkQuality)
        requireView().findViewById<TextSaoItem>(R.id.item_link_local).setTextIcon(
            OperationRes.getUavLinkLocalDrawableId(localLinkQuality)
        )

        // Throttles polling. With lastUpdateTime at 10000, a tick at 14000 skips the poll and a
        // tick at 14001 starts one and stores 14001.
        if (System.currentTimeMillis() - lastUpdateTime > 4000) {
            startUpdateNetworkStatus()
            lastUpdateTime = System.currentTimeMillis()
        }

        // The history is copied into a new list and only the copy is mapped, so the chart gets a
        // snapshot of the values.
        qualityChart.updateIntegerData(
            ArrayList(uav.getLinkStatus(1).qualityHistory.all).map {
                it.data
            }
        )
        qualityChart.invalidate()

        rssiChart.updateIntegerData(
            ArrayList(uav.getLinkStatus(1).rssiHistory.all).map {
                it.data
            }
        )
        rssiChart.invalidate()
    }

    /**
     * Maps quality to a state text: 0 is offline, 1–4 very bad, 5–9 bad, 10–14 good and 15 or more
     * very good. Negative values fall into very bad.
     */
    private fun getUavLinkLocalString(localLinkQuality: Int): String {
        val state: String
        if (localLinkQuality == 0) {
            state = Res.getString(R.string.common_offline)
        } else if (localLinkQuality < 5) {
            state = getString(R.string.common_state_very_bad)
        } else if (localLinkQuality < 10) {
            state = getString(R.string.common_state_bad)
        } else if (localLinkQuality < 15) {
            state = getString(R.string.common_state_good)
        } else {
            state = getString(R.string.common_state_very_good)
        }

        // In debug mode the raw number is appended with no separator. Quality 7 gives the "bad"
        // text followed by "7".
        return if (AppConfig.isDebugMode()) state + localLinkQuality.toString() else state
    }

    override fun getTabIcon(): Int {
        return R.drawable.operation_selector_tab_link
    }

    private var updateNetworkStatusTask: SingleTask<*>? = null
    /**
     * Each call builds a new task and stores it in the field, which keeps only the newest one.
     */
    private fun startUpdateNetworkStatus() {
        updateNetworkStatusTask = Task.singleTask {
            // A missing session throws "no session" inside the task body. The endpoint is passed
            // on as read, without a null check.
            val session = requireNotNull(SessionManager.getLocalSession()) { "no session" }
            val endpoint = uav.localEndpoint
            return@singleTask session.call(CommandManager.otherCommand.getXLink5in1NetworkStatus())
                .setTo(endpoint).execute().notNullResult
        }.success {
            // The task result is handed to the UI thread through postUI before the views are
            // touched.
            postUI {
                onUpdateNetworkStatusOK(it)
            }
        }

        updateNetworkStatusTask?.start()
    }

    /**
     * Fills rows network1–3 from status slots 0–2 using the same rules for each. A slot whose mcc
     * and mnc are both zero hides its row. Otherwise the row shows the network name and an RSSI
     * icon. A status text appears only when the status is not OK and the network is not flagged as
     * no-service; in every other case the description is cleared. requireView means this must run
     * while the view exists.
     */
    fun onUpdateNetworkStatusOK(t: XLink5in1NetworkStatusResult) {
        if (t.mcc0 == 0 && t.mnc0 == 0) {
            requireView().findViewById<TextSaoItem>(R.id.item_link_network1).visibility = View.GONE
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_link_network1).visibility = View.VISIBLE
            requireView().findViewById<TextSaoItem>(R.id.item_link_network1).text =
                getNetworkFullName(t.mcc0, t.mnc0, t.mode0, t.rssi0)
            requireView().findViewById<TextSaoItem>(R.id.item_link_network1).setTextIcon(XLinkContentHelper.rssiIcon(t.rssi0))

            if (!XLinkContentHelper.isNetworkStatusOK(t.net_status0)
                && !XLinkContentHelper.isNetworkNoService(t.mcc0, t.mnc0)
            ) {
                requireView().findViewById<TextSaoItem>(R.id.item_link_network1).setDescription(
                    XLinkContentHelper.networkStatusToString(t.net_status0)
                )
            } else {
                requireView().findViewById<TextSaoItem>(R.id.item_link_network1).setDescription(null)
            }
        }

        // Same rules for slot 1 on the second row.
        if (t.mcc1 == 0 && t.mnc1 == 0) {
            requireView().findViewById<TextSaoItem>(R.id.item_link_network2).visibility = View.GONE
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_link_network2).visibility = View.VISIBLE
            requireView().findViewById<TextSaoItem>(R.id.item_link_network2).text =
                getNetworkFullName(t.mcc1, t.mnc1, t.mode1, t.rssi1)
            requireView().findViewById<TextSaoItem>(R.id.item_link_network2).setTextIcon(XLinkContentHelper.rssiIcon(t.rssi1))

            if (!XLinkContentHelper.isNetworkStatusOK(t.net_status1)
                && !XLinkContentHelper.isNetworkNoService(t.mcc1, t.mnc1)
            ) {
                requireView().findViewById<TextSaoItem>(R.id.item_link_network2).setDescription(
                    XLinkContentHelper.networkStatusToString(t.net_status1)
                )
            } else {
                requireView().findViewById<TextSaoItem>(R.id.item_link_network2).setDescription(null)
            }
        }

        // Same rules for slot 2 on the third row.
        if (t.mcc2 == 0 && t.mnc2 == 0) {
            requireView().findViewById<TextSaoItem>(R.id.item_link_network3).visibility = View.GONE
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_link_network3).visibility = View.VISIBLE
            requireView().findViewById<TextSaoItem>(R.id.item_link_network3).text =
                getNetworkFullName(t.mcc2, t.mnc2, t.mode2, t.rssi2)
            requireView().findViewById<TextSaoItem>(R.id.item_link_network3).setTextIcon(XLinkContentHelper.rssiIcon(t.rssi2))

            if (!XLinkContentHelper.isNetworkStatusOK(t.net_status2)
                && !XLinkContentHelper.isNetworkNoService(t.mcc2, t.mnc2)
            ) {
                requireView().findViewById<TextSaoItem>(R.id.item_link_network3).setDescription(
                    XLinkContentHelper.networkStatusToString(t.net_status2)
                )
            } else {
                requireView().findViewById<TextSaoItem>(R.id.item_link_network3).setDescription(null)
            }
        }
    }

    /**
     * Sends the enable or disable switch for one network slot as a SingleTask and reports the
     * outcome with a toast.
     */
    private fun setNetworkEnabled(uav: Uav, network: Int, enabled: Boolean) {
        setNetworkTask = Task.singleTask {
            val session = requireNotNull(SessionManager.getLocalSession()) { "no session" }
            // Unlike the status poll, a missing endpoint throws here too, before any command is
            // sent.
            val endpoint = requireNotNull(uav.localEndpoint) { "no endpoint" }
            val result = session.call(CommandManager.otherCommand.setXLink5in1NetworkSwitch(
                SetXLink5In1NetworkSwitchData(
                    network,
                    enabled
                )))
                .setTo(endpoint).execute().notNullResult
            // A false reply throws FailureException, so only a true reply returns normally from
            // the task body.
            if (!result) {
                throw FailureException()
            }
            return@singleTask
        }.success {
            KitUtil.showToast(R.string.operation_common_op_ok)
        }.error {
            KitUtil.showToast(R.string.operation_common_op_fail)
        }

        setNetworkTask?.start()
    }

    private val isEnableApn: Boolean
        get() = enableNetworkApn

    override fun checkProblem() {
    }

    companion object {
        /**
         * Profile group name used with the network id and a field key ("apn" or "name") for every
         * stored APN value.
         */
        const val XLINK_APN_SETTING = "XLINK_APN_SETTING"
    }
}
