/*
 * Dialog that finds nearby devices over a mesh link and starts pairing the one the user taps. Each
 * resume empties the list and asks for location and storage permissions; a grant refreshes the UAV
 * records from the server. A pull-down refresh clears the list, starts MeshDeviceDiscoveryHelper
 * over the current session (WiFi or USB) and spins the radar, and a pause stops both. Tapping an
 * entry stops discovery and opens a UAV pairing dialog or a device pairing dialog, which close
 * this dialog when they finish. The caller must set session before discovery or pairing can do
 * anything.
 */
package com.ralranix.agri.operation.component.device

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.xa.xdk.common.Res
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.listener.OnDialogDismissListener
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.util.helper.PermissionHelper
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.component.device.util.DeviceUtil
import com.ralranix.agri.operation.component.device.util.MeshDeviceDiscoveryHelper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.model.PSeriesDescription
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.dls.model.XStationDescription
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.session.WiFiSession
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import com.ralranix.cloud.Cloud

import java.io.IOException

class AddDeviceDiscoveryDialog : BaseDialogFragment() {

    companion object {
        var testCount = 0
    }

    /**
     * Blocking task that asks the cloud for the UAV serial number of a device id; a missing
     * response body fails with a NullPointerException from the !! operator.
     */
    class QueryUavSN(val deviceId: String) : SimpleTask<String>() {
        @Throws(IOException::class)
        override fun run(): String {
            return Cloud.AGRI.getUavSN(deviceId).execute().body()!!.data
        }
    }

    /**
     * Its type picks the discovery path: a WiFiSession uses WiFi discovery, anything else uses
     * USB. When it is null, pairing shows an error toast and USB discovery shows a notice.
     */
    var session: ISession? = null

    private var isDiscovery = false
    /**
     * Built on the first start and reused afterwards; each start assigns the current session to
     * it, so a changed session is still used.
     */
    private var meshDiscovery: MeshDeviceDiscoveryHelper? = null

    /**
     * The adapter gets this same instance in initView, so it must be changed in place and followed
     * by a notify call; assigning a new list would leave the adapter showing the old one.
     */
    internal var deviceList = ArrayList<DiscoveryDevice>()
    internal val deviceMap = HashMap<String, DiscoveryDevice>()

    internal val listAdapter by lazy { DeviceDiscoveryAdapter() }
    /**
     * One full turn around the view centre every 3000 ms, restarting from 0 until it is cancelled.
     */
    internal val radarAnimation: RotateAnimation = RotateAnimation(
        0f, 359f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 3000
        repeatCount = Animation.INFINITE
        repeatMode = Animation.RESTART
    }


    /**
     * The no-argument Handler uses the looper of the thread that builds the dialog, and radar
     * start and stop are posted through it so they run there and not on the caller's thread.
     */
    internal val handler = Handler()

    private var listener: OnDialogDismissListener? = null

    private val discoveryCallback = AddDeviceDiscoveryDialogDiscoveryCallback(this)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The content layout is set before the base class builds the view, and the base result is
        // asserted non-null.
        setContentView(inflater, R.layout.operation_dialog_device_discovery)
        return super.onCreateView(inflater, container, savedInstanceState)!!
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }


    override fun onResume() {
        super.onResume()
        // Every resume starts from an empty list. Discovery does not restart here: only a
        // pull-down refresh starts it.
        clearList()
        // Back and outside touches can no longer close the dialog.
        isCancelable = false
        setNavigationVisible(true)
        setNavigationIcon(R.drawable.support_dialog_ic_close)


        // A grant hides the notice and refreshes UAV records; a denial shows a notice and does
        // nothing else, so discovery can still be pulled.
        PermissionHelper.request(
            object : PermissionHelper.OnPermissionGrantedListener {
                override fun onPermissionGranted() {
                    showNotice(null)
                    this@AddDeviceDiscoveryDialog.onPermissionGranted()
                }
            },
            object : PermissionHelper.OnPermissionDeniedListener {
                override fun onPermissionDenied() {
                    showNotice(Res.getString(R.string.operation_0228_95))
                }

            },
            Manifest.permission_group.LOCATION,
            Manifest.permission_group.STORAGE
        )

    }


    override fun onPause() {
        super.onPause()
        // Leaving the screen stops the helper and posts a radar stop, so discovery never runs in
        // the background.
        stopDiscovery()
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The outside listener hears about the dismissal after the base class has handled it.
        listener?.onDismiss()
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener) {
        this.listener = listener
    }

    private fun clearList() {
        deviceMap.clear()
        deviceList.clear()
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Stops discovery, then builds a Device from the discovered entry. A missing description gives
     * a new 12-byte array as the id.
     */
    private fun gotoPairingDevice(item: DiscoveryDevice) {
        stopDiscovery()
        val device = Device()
        device.id = item.description?.deviceId ?: ByteArray(12)
        Log.d("Pair", "\u914d\u5bf9\u7528\u8bbe\u5907ID")
        device.address = item.ip
        device.type = item.deviceType
        // Only RTK and XStation descriptions supply a serial, and only RTK also supplies a name;
        // null values become empty strings, and other types keep the Device defaults.
        when (val desc = item.description) {
            is RTKDescription -> {
                device.sn = desc.deviceSN ?: ""
                device.name = desc.deviceName ?: ""
            }
            is XStationDescription -> {
                device.sn = desc.deviceSN ?: ""
            }
        }
        // A local copy of the mutable property lets the null check smart-cast it.
        val session = session

        if (session == null) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_96))
            return
        }

        val pairingDialog = DevicePairingProgressDialog()
        pairingDialog.device = device
        pairingDialog.session = session
        pairingDialog.setOnDevicePairListener(GotoPairingDeviceListener(this@AddDeviceDiscoveryDialog, pairingDialog))
        pairingDialog.show(fragmentManager)
    }

    /**
     * Stops discovery, then picks one of two paths on AppConfig.DEBUG.LINK_EVERYWHERE: match a UAV
     * already known locally, or build a new Uav from the description itself.
     */
    private fun gotoPairingUav(item: DiscoveryDevice) {
        stopDiscovery()
        // The local UAV list is read here, before any check.
        val users = UavManager.getAll()

        val session = session

        if (session == null) {
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_88))
            return
        }

        val description = item.description

        if (description == null) {
            KitUtil.showErrorToast("invalid description")
            return
        }

        // With the flag off, a UAV must already exist whose fcId equals the upper-cased hex string
        // of the device id.
        if (!AppConfig.DEBUG.LINK_EVERYWHERE) {
            if (description.deviceId.isEmpty()) {
                KitUtil.showErrorToast("invalid device Id")
                return
            }

            val fcId = HexString.valueOf(description.deviceId, "")!!.toUpperCase()
            var uav: Uav? = null
            for (u in users) {
                // The string comparison is case-sensitive, so a stored fcId only matches when it
                // is already in upper case.
                if (u.fcId != null && u.fcId == fcId) {
                    uav = u
                    break
                }
            }

            if (uav == null) {
                KitUtil.showErrorToast(Res.getString(R.string.operation_0228_91))
                return
            }

            val pairingDialog = DeviceUavPairingDialog()
            pairingDialog.deviceId = description.deviceId
            pairingDialog.deviceType = item.deviceType
            pairingDialog.session = session
            pairingDialog.uav = uav
            pairingDialog.setOnDevicePairListener(object :
                DeviceUavPairingDialog.OnDevicePairingListener {
                override fun onPairingCancel() {
                    // Cancel, error and success all close this dialog as well.
                    dismiss()
                }

                override fun onPairingError(e: Throwable) {
                    dismiss()
                }

                override fun onPairingSuccess(device: Device) {
                    dismiss()
                }

            })
            pairingDialog.show(parentFragmentManager)
        } else {
            // With the flag on, only PSeriesDescription entries with a non-empty id and serial can
            // be paired.
            if (description !is PSeriesDescription) {
                KitUtil.showErrorToast("设备描述无效")
                return
            }

            if (description.deviceId.isEmpty()) {
                KitUtil.showErrorToast("没有设备ID")
                return
            }
            val deviceSN = description.deviceSN

            if (deviceSN.isNullOrEmpty()) {
                KitUtil.showErrorToast("没找到设备的SN")
                return
            }

            // The mesh endpoint address is derived from the device id through MeshManager.
            val endpoint = DLSMeshEndPoint(MeshManager.buildDeviceIP(1, description.deviceId))
            val uav = Uav()
            // A blank name falls back to the serial, so serial "A1" gives "UAV_A1".
            uav.name = if (description.deviceName.isNullOrEmpty()) {
                "UAV_" + deviceSN
            } else {
                description.deviceName
            }
            uav.sn = deviceSN
            uav.fcId = HexString.valueOf(description.deviceId, "")
            // The model is looked up from the serial and not from the description.
            uav.model = UavModelUtil.getModel(uav.sn)
            // Wraps the mesh endpoint in a group as its only member, marked as default.
            with(EndPointGroup()) {
                add("mesh", endpoint)
                setDefaultByKey("mesh")
                uav.localEndpoint = this
            }

            // The remote endpoint key is the upper-cased fcId; !! assumes HexString returned a
            // value above.
            uav.remoteEndpoint = RemoteEndPoint(uav.fcId!!.toUpperCase())
            // New UAVs start unlocked, with colour 1 on both the profile and the UAV.
            uav.locked = 0
            uav.profile.color = 1
            uav.color = 1

            val pairingDialog = DeviceUavPairingDialog()
            pairingDialog.deviceId = description.deviceId
            pairingDialog.deviceType = item.deviceType
            pairingDialog.session = session
            pairingDialog.uav = uav
            pairingDialog.setOnDevicePairListener(object :
                DeviceUavPairingDialog.OnDevicePairingListener {
                override fun onPairingCancel() {
                    dismiss()
                }

                override fun onPairingError(e: Throwable) {
                    dismiss()
                }

                override fun onPairingSuccess(device: Device) {
                    dismiss()
                }

            })
            pairingDialog.show(parentFragmentManager)
        }

    }

    private fun initListener() {
        listAdapter.setOnItemClickListener { _, _, position ->
            when (val item = listAdapter.getItem(position)) {
                is DiscoveryDevice -> {
                    // 256 marks a UAV, everything else is paired as a plain device
                    if (item.deviceType == 256) {
                        gotoPairingUav(item)
                    } else {
                        gotoPairingDevice(item)
                    }
                }
            }
        }
    }


    private fun initView() {
        setTitle(OperationRes.getPairing())

        // The radar container starts hidden.
        requireView().findViewById<FrameLayout>(R.id.vg_radar).visibility = View.GONE

        radarAnimation.setAnimationListener(InitViewAnimationListener())

        requireView().findViewById<RecyclerView>(R.id.rv_device).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_device).addItemDecoration(
            DividerItemDecoration(
                context,
                1,
                OperationRes.getColor(R.color.base_color_divider)
            )
        )

        listAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_device))
        // Hands the adapter the shared deviceList instance; see the field note.
        listAdapter.setNewData(deviceList)


        val holder = BGANormalRefreshViewHolder(context, false)
        holder.setPullDownRefreshText(OperationRes.getSwipeDownDevice())
        holder.setRefreshingText(OperationRes.getSearching())
        holder.setReleaseRefreshText(OperationRes.getSearchCompleted())


        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(holder)
        // Pull-down is the only trigger for discovery: clear old results, start the helper, spin
        // the radar.
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate{
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                clearList()
                startDiscovery()
                startRadarAnimation()
            }

            // Returning false turns off load-more.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }

        })
    }


    private fun onPermissionGranted() {
        // Success does nothing here, and a failure shows the error message as a toast.
        UavManager.updateFromServer(
            OperationGlobal.user.accessToken,
            {

            },
            {
                KitUtil.showErrorToast(it.message)
            }
        )
    }

    internal fun startRadarAnimation() {
        handler.post(StartRadarAnimationRunnable(this))
    }

    internal fun stopRadarAnimation() {
        handler.post(StopRadarAnimationRunnable(this))
    }

    private fun showNotice(msg: String?) {
        // Null hides the notice bar and any text shows it; the text view is set in both cases.
        requireView().findViewById<LinearLayout>(R.id.ly_notice).visibility = if (msg == null) {
            View.GONE
        } else {
            View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_message).text = msg
    }


    internal fun startDiscovery() {
        // A second start is ignored while the flag is set.
        if (isDiscovery) {
            return
        }
        // On the USB path, an unusable USB link closes the whole dialog after a toast and does not
        // just show a notice.
        if (isWiFi()) {
            startWifiDiscovery()
        } else {
            if (!DeviceUtil.isUsbOK(context)) {
                KitUtil.showToast(Res.getString(R.string.operation_0228_85))
                dismiss()
            } else {
                startUsbDiscovery()
            }
        }
    }

    private fun startUsbDiscovery() {
        val session = session
        // Checks USB again and guards a null session, showing a notice instead of starting.
        if (!DeviceUtil.isUsbOK(context) || session == null) {
            showNotice(Res.getString(R.string.operation_0228_84))
            return
        }
        if (meshDiscovery == null)
            meshDiscovery = MeshDeviceDiscoveryHelper(requireContext(), session, discoveryCallback)
        meshDiscovery?.session = session
        meshDiscovery?.startDiscovery()
    }

    private fun startWifiDiscovery() {
        val s = session
        // Any session that is not a WiFiSession, null included, leaves only a notice.
        if (s !is WiFiSession) {
            showNotice(Res.getString(R.string.operation_0228_93))
            return
        }
        if (meshDiscovery == null)
            meshDiscovery = MeshDeviceDiscoveryHelper(requireContext(), s, discoveryCallback)
        meshDiscovery?.session = s
        meshDiscovery?.startDiscovery()

    }

    /**
     * The radar stop is posted, while the helper is stopped at once if it was ever created.
     */
    private fun stopDiscovery() {
        stopRadarAnimation()
        meshDiscovery?.stopDiscovery()
    }

    private fun isWiFi(): Boolean {
        return session is WiFiSession
    }

}
