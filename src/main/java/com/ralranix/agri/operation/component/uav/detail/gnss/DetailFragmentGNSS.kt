/*
 * Shows the GNSS and RTK detail tab for one UAV: satellite count and accuracy, heading accuracy,
 * fix mode, the RTK base station, an RTCM reception table, cloud and RF link diagrams, and the
 * current problem messages. initView builds the RTCM table and the two diagrams. onUpdate then
 * reads uav.fcData and uav.rtkData on each call and rewrites every view from them. The station
 * button opens a bottom sheet offering a cloud station, a local mesh search or a share code. After
 * a station is applied, needUpdateStationName is set so the next onUpdate dispatches a station
 * info refresh. XLink 5-in-1 network status is polled in the background into xLinkNetworkStatus,
 * which the cloud diagram reads.
 */
package com.ralranix.agri.operation.component.uav.detail.gnss

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.exception.FailureException
import com.ralranix.agri.operation.base.model.uav.FCData
import com.ralranix.agri.operation.base.model.uav.RtkData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.session.task.GetXLink5in1NetworkStatusTask
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.UavStatusUtil
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.component.device.util.MeshDeviceDiscoveryHelper
import com.ralranix.agri.operation.component.uav.detail.RTKCloudDiagram
import com.ralranix.agri.operation.component.uav.detail.RTKRfDiagram
import com.ralranix.agri.operation.component.uav.detail.UavDetailFragmentBase
import com.ralranix.agri.operation.component.uav.detail.module.Banner
import com.ralranix.agri.operation.component.uav.util.ModuleModel
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.IconTextBottomSheetItem
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.ralranix.agri.operation.view.row.HeaderRowItem
import com.ralranix.agri.operation.view.row.RowItem
import com.ralranix.agri.operation.view.row.StatusImageColumnDefine
import com.ralranix.agri.operation.view.row.TableAdapter
import com.ralranix.agri.operation.view.row.TextColumnDefine

class DetailFragmentGNSS : UavDetailFragmentBase() {

    /**
     * Loading dialog shown during a local mesh search; dismissed when a fixed-mode station is
     * found, when discovery stops, or in onPause.
     */
    var loading: LoadingDialog? = null

    /**
     * Holds the helper of the latest local mesh search; any previous helper is stopped before a
     * new one replaces it, so at most one search from this fragment runs.
     */
    var discoveryHelper: MeshDeviceDiscoveryHelper? = null

    /**
     * When true, the next onUpdate dispatches a station info refresh even if the station id has
     * not changed. It starts true so the first update always dispatches; onUpdate clears it and
     * the apply listeners set it again.
     */
    var needUpdateStationName: Boolean = true

    /**
     * Row 0 is the header and rows 1 to 3 are the combined, RF and network RTCM rows, in the order
     * initView adds them; updateRtcmTable addresses rows by these indices.
     */
    private val rtcmAdapter by lazy { TableAdapter() }

    /**
     * Last station id read from fcData; 0 means no station and clears the name. It is also passed
     * to the dialogs as their current station.
     */
    private var stationId: Int = 0

    /**
     * The tab counts as online only when the base check passes and module 3 is online; onUpdate
     * shows the white mask whenever this is false.
     */
    override val isOnline: Boolean
        get() = super.isOnline && uav.moduleManager.isOnline(3)

    override fun getLayoutId(): Int =
        R.layout.operation_uav_detail_gnss

    override fun onResume() {
        super.onResume()

        Banner.setTitle(requireView().findViewById(R.id.banner), Res.getString(R.string.uav_gnss))

        // the station button is only usable while no task is running and the uav is not flying
        val isTaskRunning = uav.taskData.status == TaskStatus.RUNNING
        val enableByTask = !isTaskRunning
        // Any flight status ordered at or below STOP counts as not flying; both conditions must
        // hold for the button to be clickable.
        val enableByCanNotFly = uav.fcData.flightStatus <= FlightStatus.STOP
        val actionEnable = enableByTask && enableByCanNotFly
        requireView().findViewById<ButtonSaoItem>(R.id.item_btn_rtk_station).isActionClickable =
            actionEnable
        requireView().findViewById<ButtonSaoItem>(R.id.item_btn_rtk_station)
            .setClickAction {
                // Item ids 1, 2 and 3 are matched by the when below to the cloud, local mesh and
                // share code flows; the two local options share one icon.
                BottomSheet.ofMenu(context)
                    .addItem(
                        IconTextBottomSheetItem(context, 1)
                            .setIcon(R.drawable.ic_uav_detail_gnss_station_remote)
                            .setTitle(Res.getString(R.string.operation_uav_detail_gnss_btn_rtkbase_remote))
                    )
                    .addItem(
                        IconTextBottomSheetItem(context, 2)
                            .setIcon(R.drawable.ic_uav_detail_gnss_station_local)
                            .setTitle(Res.getString(R.string.operation_uav_detail_gnss_btn_rtkbase_local))
                    )
                    .addItem(
                        IconTextBottomSheetItem(context, 3)
                            .setIcon(R.drawable.ic_uav_detail_gnss_station_local)
                            .setTitle(Res.getString(R.string.operation_uav_detail_gnss_btn_rtkbase_local_sharecode))
                    )
                    .setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                        override fun onClick(item: BottomSheetItem) {
                            when (item.id) {
                                1 -> {
                                    onUseFixedRTKStationByCloud()
                                }
                                2 -> {
                                    onUsePortalRTKStationByLocalMesh()
                                }
                                3 -> {
                                    onUsePortalRTKStationByShareCode()
                                }

                            }
                        }
                    })
                    .show()
            }
    }

    /**
     * Shared state for the cloud diagram: onUpdate writes is5in1, and updateXLinkData or its poll
     * callback writes the network status values.
     */
    private val xLinkNetworkStatus = XLinkNetworkStates()

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // Both diagram containers start hidden; onUpdate shows them according to RTCMMask.
        requireView().findViewById<FrameLayout>(R.id.layout_rtk_cloud)
            .setVisibility(View.GONE)
        diagram_cloud = RTKCloudDiagram(requireView().findViewById<View>(R.id.diagram_rtk_cloud))
        requireView().findViewById<FrameLayout>(R.id.layout_rtk_rf)
            .setVisibility(View.GONE)
        diagram_rf = RTKRfDiagram(requireView().findViewById<View>(R.id.diagram_rtk_rf))

        requireView().findViewById<TextSaoItem>(R.id.item_rtk_btype)
            .visibility = View.GONE

        // Columns are defined after reset: one text column for the row label, then five
        // status-image columns, one for each RTCM bit read by updateRtcmTable.
        rtcmAdapter.reset()
        rtcmAdapter.addColumnDefine(TextColumnDefine(Gravity.LEFT or Gravity.CENTER_VERTICAL))
        // Each status column is given the same pair of images, a plain point and a selected point.
        rtcmAdapter.addColumnDefine(
            StatusImageColumnDefine(
                *intArrayOf(
                    R.mipmap.ic_status_gnss_rtcm_point,
                    R.mipmap.ic_status_gnss_rtcm_point_selected
                )
            )
        )
        rtcmAdapter.addColumnDefine(
            StatusImageColumnDefine(
                *intArrayOf(
                    R.mipmap.ic_status_gnss_rtcm_point,
                    R.mipmap.ic_status_gnss_rtcm_point_selected
                )
            )
        )
        rtcmAdapter.addColumnDefine(
            StatusImageColumnDefine(
                *intArrayOf(
                    R.mipmap.ic_status_gnss_rtcm_point,
                    R.mipmap.ic_status_gnss_rtcm_point_selected
                )
            )
        )
        rtcmAdapter.addColumnDefine(
            StatusImageColumnDefine(
                *intArrayOf(
                    R.mipmap.ic_status_gnss_rtcm_point,
                    R.mipmap.ic_status_gnss_rtcm_point_selected
                )
            )
        )
        rtcmAdapter.addColumnDefine(
            StatusImageColumnDefine(
                *intArrayOf(
                    R.mipmap.ic_status_gnss_rtcm_point,
                    R.mipmap.ic_status_gnss_rtcm_point_selected
                )
            )
        )


        requireView().findViewById<RecyclerView>(R.id.rv_rtcm).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Draws a 1-pixel-wide divider between rows in the divider colour.
        requireView().findViewById<RecyclerView>(R.id.rv_rtcm).addItemDecoration(
            DividerItemDecoration(
                context,
                1,
                OperationRes.getColor(R.color.operation_color_divider)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_rtcm).adapter = rtcmAdapter
        // The header's empty first cell sits above the label column; the five headings are named
        // 01, 02, 04, 08 and 80, matching the bit masks 0x01, 0x02, 0x04, 0x08 and 0x80 in
        // updateRtcmTable.
        rtcmAdapter.add(
            HeaderRowItem(
                arrayOf(
                    "",
                    getString(R.string.gnss_info_rtk_rtcm_01),
                    getString(R.string.gnss_info_rtk_rtcm_02),
                    Res.getString(R.string.gnss_info_rtk_rtcm_04),
                    Res.getString(R.string.gnss_info_rtk_rtcm_08),
                    Res.getString(R.string.gnss_info_rtk_rtcm_80)
                )
            )
        )
        // Index 1, the combined RTCM row; its five zeros are overwritten by the first onUpdate.
        rtcmAdapter.add(
            RowItem(
                arrayOf(
                    Res.getString(R.string.gnss_info_rtk_rtcm_status),
                    0,
                    0,
                    0,
                    0,
                    0
                )
            )
        )

        // Index 2, filled from rtk.RfRTCM.
        rtcmAdapter.add(
            RowItem(
                arrayOf(
                    Res.getString(R.string.gnss_info_rtk_rtcm_status_rf),
                    0,
                    0,
                    0,
                    0,
                    0
                )
            )
        )

        // Index 3, filled from rtk.NetRTCM.
        rtcmAdapter.add(
            RowItem(
                arrayOf(
                    Res.getString(R.string.gnss_info_rtk_rtcm_status_net),
                    0,
                    0,
                    0,
                    0,
                    0
                )
            )
        )
    }

    override fun getTabIcon(): Int {
        return R.drawable.operation_selector_tab_gns
    }

    override fun checkProblem() {
        uav?.let {
            // Uses the same problem key as onUpdate, so the tab badge agrees with the messages
            // listed in the error layout.
            setProblemCount(it.problemRepo.getProblemCount(1048578))
        }
    }

    /**
     * Returns the danger colour for a warning and the normal text colour otherwise.
     */
    fun getTextColorOf(warning: Boolean): Int =
        if (warning) OperationRes.getColor(R.color.operation_color_dangerous) else OperationRes.getColor(
            R.color.base_color_text
        )

    /**
     * Time in milliseconds of the last non-null XLink poll result. Because it starts at 0 the
     * first call polls, and since it is only updated on a non-null result, a null result lets the
     * next update poll again.
     */
    private var lastUpdateXLinkStatus: Long = 0

    /**
     * Reads the id from fcData rather than the stationId field; for example, remoteName "A" with
     * id 12 shows "A(#12)".
     */
    fun updateRtkStationName(fc: FCData, rtk: RtkData) {
        requireView().findViewById<TextSaoItem>(R.id.item_rtk_station_name)
            .setText("${rtk.remoteName}(#${fc.rtkStationId})")
        requireView().findViewById<TextSaoItem>(R.id.item_rtk_station_name)
            .visibility = View.VISIBLE
    }

    override fun onUpdate(timestamp: Long) {
        // Skips the update while the fragment is detached, since requireView would throw without a
        // view.
        if (!isAdded)
            return

        val fcData = uav.fcData
        val rtk = uav.rtkData
        uav.moduleManager.find(3)

        whiteMask.setVisible(!isOnline)

        // Set before updateXLinkData and the diagrams read it later in this pass.
        xLinkNetworkStatus.is5in1 = ModuleModel.isXLink5in1(uav)

        requireView().findViewById<TextSaoItem>(R.id.item_satellite_number)
            .setText("${GNSSContentHelper.getSatellites(fcData.satelliteNumber)}")
        requireView().findViewById<TextSaoItem>(R.id.item_satellite_number)
            .setTextColor(getTextColorOf(UavStatusUtil.isLackOfSatellites(uav)))
        // The raw accuracy is divided by 100 and shown with two decimals; for example, 153 shows
        // as 1.53 followed by the metre unit.
        requireView().findViewById<TextSaoItem>(R.id.item_satellite_accuracy)
            .setText("${FloatFormat.f2(fcData.satelliteAccuracy / 100.0)}${Res.getString(R.string.unit_length_m)}")

        requireView().findViewById<TextSaoItem>(R.id.item_heading_accuracy)
            .setText("${FloatFormat.f1(fcData.headingAccuracy)}°")
        // Bit 0x20 of sensorState turns the heading accuracy red; for example, sensorState 0x24 is
        // red and 0x04 is normal.
        requireView().findViewById<TextSaoItem>(R.id.item_heading_accuracy)
            .setTextColor(getTextColorOf((fcData.sensorState.toInt() and 0x20) == 0x20))
        requireView().findViewById<TextSaoItem>(R.id.item_fix_mode)
            .setText("${OperationRes.getFixModeString(fcData.fixMode)}(${fcData.rtkDiffAge}s)")
        // Red when the UAV is not in RTK mode or the differential age exceeds 10 s; an age of 10
        // stays normal and 11 turns red.
        requireView().findViewById<TextSaoItem>(R.id.item_fix_mode)
            .setTextColor(getTextColorOf(UavStatusUtil.isRtkMode(uav).not() || fcData.rtkDiffAge > 10))

        // Dispatches a station info refresh once per change of station id, or when a dialog has
        // flagged one.
        if (fcData.rtkStationId != stationId || needUpdateStationName) {
            stationId = fcData.rtkStationId
            needUpdateStationName = false
            GNSSContentHelper.dispatchUpdateStationInfo(uav, fcData.rtkStationId)
        }

        // With station 0 the name is cleared; otherwise updateRtkStationName also makes the item
        // visible.
        if (stationId == 0) {
            requireView().findViewById<TextSaoItem>(R.id.item_rtk_station_name).setText("")
        } else {
            updateRtkStationName(fcData, rtk)
        }
        requireView().findViewById<TextSaoItem>(R.id.item_rtk_station_collect_type)
            .setText(GNSSContentHelper.rtkCollectTypeToString(rtk.CollectType))
        requireView().findViewById<TextSaoItem>(R.id.item_rtk_station_voltage)
            .setText(GNSSContentHelper.rtkVoltageString(rtk.StationVoltage))

        // Re-evaluated on every update, because the task or flight status can change while the tab
        // is open.
        val isTaskRunning = uav.taskData.status == TaskStatus.RUNNING
        val enableByTask = !isTaskRunning
        val enableByCanNotFly = uav.fcData.flightStatus <= FlightStatus.STOP
        val actionEnable = enableByTask && enableByCanNotFly
        requireView().findViewById<ButtonSaoItem>(R.id.item_btn_rtk_station)
            .setActionClickable(actionEnable)

        // Runs before the diagrams are shown so they receive the current network status.
        updateXLinkData(rtk)

        // FLAGS_NET shows only the cloud diagram and FLAGS_ALL shows both; any other mask value
        // hides both.
        if (rtk.RTCMMask == SetRTKConfigData.FLAGS_NET) {
            diagram_cloud?.update(xLinkNetworkStatus, rtk)
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_cloud).setVisibility(View.VISIBLE)
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_rf).setVisibility(View.GONE)
        } else if (rtk.RTCMMask == SetRTKConfigData.FLAGS_ALL) {
            diagram_cloud?.update(xLinkNetworkStatus, rtk)
            diagram_rf?.update(rtk)
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_cloud).setVisibility(View.VISIBLE)
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_rf).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_cloud).setVisibility(View.GONE)
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_rf).setVisibility(View.GONE)
        }


        // Indices 1, 2 and 3 must match the order of the rows added in initView.
        updateRtcmTable(rtk.RTCM, 1);
        updateRtcmTable(rtk.RfRTCM, 2);
        updateRtcmTable(rtk.NetRTCM, 3);

        // Messages are joined with ", ", so ["A", "B"] shows "A, B"; the count also updates the
        // tab badge.
        val problems = uav.problemRepo.getProblems(1048578)
        if (problems.isEmpty()) {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
        } else {
            val errorView = requireView().findViewById<View>(R.id.layout_error)
            errorView.visibility = View.VISIBLE
            val sb = StringBuilder()
            for (i in problems.indices) {
                sb.append(problems[i].message)
                if (i < problems.size - 1) {
                    sb.append(", ")
                }
            }
            errorView.findViewById<TextView>(R.id.tv_message).text = sb.toString()
        }
        setProblemCount(problems.size)
        // One notify covers all three rows because updateRtcmTable changes their values in place.
        rtcmAdapter.notifyDataSetChanged()
    }

    /**
     * On apply, the name is refreshed at once from the current UAV data, and the flag makes the
     * next onUpdate dispatch the station info.
     */
    fun onUseFixedRTKStationByCloud() {
        val fm = activity?.supportFragmentManager ?: return
        val uav = this.uav

        val dialog = CloudStationDialog()
        dialog.setTitle(Res.getString(R.string.gnss_detail_btn_search_net))
        dialog.uav = uav
        dialog.currentStationId = stationId
        dialog.setOnApplyListener(object : CloudStationDialog.OnApplyListener {
            override fun onApply() {
                safeUI {
                    updateRtkStationName(uav.fcData, uav.rtkData)
                }
                needUpdateStationName = true
            }
        })
        dialog.show(fm)
    }

    /**
     * Asks for a share code; once it is confirmed, showPortalRTKStationDialog opens with the
     * entered text.
     */
    fun onUsePortalRTKStationByShareCode() {

        val fm = activity?.supportFragmentManager ?: return
        val uav = this.uav

        val dialog = EditTextDialog()
        dialog.title = Res.getString(R.string.operation_uav_detail_gnss_rtkbase_local_sharecode_title)
        dialog.hint = Res.getString(R.string.operation_uav_detail_gnss_rtkbase_local_sharecode_hint)
        dialog.setApplyButtonText(Res.getString(R.string.base_button_ok))
        dialog.setOnApplyListener(object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                showPortalRTKStationDialog(uav, text)
            }
        })
        dialog.show(fm)
    }

    /**
     * On apply this only flags a refresh; the name changes on the next onUpdate.
     */
    private fun showPortalRTKStationDialog(uav: Uav, code: String) {
        val activity = activity ?: return
        val fm = activity.supportFragmentManager ?: return

        val dialog = PortalRTKStationDialog()
        dialog.setTitle(Res.getString(R.string.gnss_detail_btn_search_rf))
        dialog.uav = uav
        dialog.shareCode = code
        dialog.currentStationId = stationId
        dialog.setOnApplyListener(object : PortalRTKStationDialog.OnApplyListener {
            override fun onApply() {
                needUpdateStationName = true
            }
        })
        dialog.show(fm)
    }

    /**
     * Searches the local mesh for 5 seconds and applies the first RTK base station found in fixed
     * mode; if none is found, a toast is shown when discovery stops.
     */
    fun onUsePortalRTKStationByLocalMesh() {
        val context = context ?: return

        // Set when a matching station is found; the stopped callback shows the not-found toast
        // only while it is still false.
        var searchOk = false

        loading =
            Dialogs.loading(R.string.operation_uav_detail_gnss_rtkbase_local_searching)
                .show(parentFragmentManager)

        // Stops any earlier search before a new helper replaces it.
        discoveryHelper?.stopDiscovery()
        discoveryHelper = MeshDeviceDiscoveryHelper(
            context,
            SessionManager.getLocalSession(),
            object : MeshDeviceDiscoveryHelper.Callback {

                override fun onMeshDeviceDiscoveryStopped() {
                    safeUI {
                        if (!searchOk) {
                            KitUtil.showToast(Res.getString(R.string.operation_uav_detail_gnss_rtkbase_local_nofound))
                        }
                    }
                    // Dismisses the loading dialog whether or not a station was found.
                    loading?.dismiss()
                }

                override fun onMeshDeviceDiscoveryError(e: Throwable) {

                }

                override fun onMeshDeviceDiscoveryStarted() {

                }

                override fun onMeshDeviceDiscoveryStatus(status: Int, message: String) {

                }

                override fun onMeshDeviceFound(device: DiscoveryDevice) {

                    // only RTK base stations in fixed mode are used
                    if (device.deviceType == 8) {
                        val description = device.description
                        if (description is RTKDescription) {
                            if (description.fixMode == 4) {
                                // The first match ends the search. A null device name is passed on
                                // as an empty string.
                                loading?.dismiss()
                                discoveryHelper?.stopDiscovery()

                                searchOk = true

                                applyLocalBaseStation(description.deviceName ?: "", description.stationId)
                            }
                        }
                    }
                }
            })

        // The discovery window is 5000 ms.
        discoveryHelper?.usePairingProfile = false
        discoveryHelper?.discoveryTime = 5_000
        discoveryHelper?.startDiscovery()
    }

    /**
     * Asks for confirmation. On yes, a SetRTKConfig command with FLAGS_ALL, SOURCE_PORTAL and 0 is
     * sent to the UAV's local endpoint. The station name and id appear only in the message text.
     */
    fun applyLocalBaseStation(stationName: String, stationId: Int) {
        val uav = uav ?: return

        val message = Res.getString(
            R.string.operation_uav_detail_gnss_rtkbase_local_found_f,
            stationName,
            stationId
        )
        YesNoDialog().setIcon(Dialogs.IC_SUCCESS)
            .setMessage(message)
            .setOnYesClick {

                Task.singleTask {
                    // Without a local session the task returns false and sends nothing.
                    val session = SessionManager.getLocalSession() ?: return@singleTask false
                    val endPoint = uav.localEndpoint
                    val data: SetRTKConfigData = SetRTKConfigData(
                        SetRTKConfigData.FLAGS_ALL,
                        SetRTKConfigData.SOURCE_PORTAL,
                        0
                    )
                    // Each attempt waits 500 ms, with up to 5 retries.
                    val string =
                        session.call(CommandManager.getGpsCommand().setRTKConfig(data))
                            .setTo(endPoint)
                            .timeout(500).retry(5).execute().booleanResult
                    // A false reply is raised as a FailureException rather than returned.
                    if (!string) {
                        throw FailureException()
                    }
                    return@singleTask string
                }
                    .success {
                        // Success and failure are both reported by toast and by speech.
                        safeUI {
                            val content = Res.getString(R.string.gnss_detail_success)
                            KitUtil.showToast(content)
                            KitUtil.speak(content)
                        }
                    }.error {
                        safeUI {
                            val content = Res.getString(R.string.gnss_detail_rtk_failure)
                            KitUtil.showToast(content)
                            KitUtil.speak(content)
                        }
                    }.start()
            }
            .show(parentFragmentManager)

    }

    override fun onPause() {
        super.onPause()

        // Stops any running search so its callbacks do not outlive the visible tab.
        loading?.dismiss()
        discoveryHelper?.stopDiscovery()
    }

    override fun initListener() {
    }

    /**
     * Created in initView and null before it; read by onUpdate and by the poll callback.
     */
    private var diagram_cloud: RTKCloudDiagram? = null
    private var diagram_rf: RTKRfDiagram? = null

    private fun updateXLinkData(rtk: RtkData) {

        // No status is read while the session is silent, so the diagram keeps its previous values.
        if (SessionManager.isSilent()) {
            return
        }

        uav?.also {
            if (ModuleModel.isXLink5in1(it)) {

                // poll the network status at most every 5 seconds
                if (System.currentTimeMillis() - lastUpdateXLinkStatus > 5000) {
                    // The poll runs asynchronously; the callback can arrive after the fragment has
                    // detached, so it checks isAdded before updating the diagram with the rtk
                    // captured at call time.
                    GetXLink5in1NetworkStatusTask(it).onSuccess(object : AbstractTask.Action<XLink5in1NetworkStatusResult> {
                        override fun call(result: XLink5in1NetworkStatusResult?) {
                            if (null != result) {
                                xLinkNetworkStatus.networkStatus0 = result.net_status0
                                xLinkNetworkStatus.networkStatus1 = result.net_status1
                                xLinkNetworkStatus.networkStatus2 = result.net_status2

                                lastUpdateXLinkStatus = System.currentTimeMillis()
                            }

                            if (!isAdded) {
                                return
                            }

                            diagram_cloud?.update(xLinkNetworkStatus, rtk)
                        }
                    }).start()
                }

            } else {
                // Without a 5-in-1 module only the first status is used, copied from NetRTKStatus
                // on every update.
                xLinkNetworkStatus.networkStatus0 = it.rtkData.NetRTKStatus
                diagram_cloud?.update(xLinkNetworkStatus, rtk)
            }
        }
    }

    /**
     * Maps bits 0x01, 0x02, 0x04, 0x08 and 0x80 to columns 1 to 5 as 1 or 0; for example, 0x85
     * gives 1, 0, 1, 0, 1. Missing rows, or rows with fewer than six values, are skipped.
     */
    private fun updateRtcmTable(rtcm: Int, index: Int) {
        val item = rtcmAdapter.getItem(index)
        if (item != null && item.values.size >= 6) {
            item.values[1] = if (rtcm and 0x01 == 0x01) 1 else 0
            item.values[2] = if (rtcm and 0x02 == 0x02) 1 else 0
            item.values[3] = if (rtcm and 0x04 == 0x04) 1 else 0
            item.values[4] = if (rtcm and 0x08 == 0x08) 1 else 0
            item.values[5] = if (rtcm and 0x80 == 0x80) 1 else 0
        }
    }

}
