/*
 * Handles mesh discovery events for the add-device dialog. Status and error events drive the
 * progress text, the radar animation and spoken prompts. Each found device must pass an IP check
 * and a serial-number check before it is shown. Types 1 and 256 go through the UAV path, type 2 is
 * ignored, and other types are added directly. Every added device is written to both the dialog's
 * list and its IP-keyed map, and that map is what the duplicate check reads.
 */
package com.ralranix.agri.operation.component.device

import android.widget.TextView
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.component.device.model.DiscoveryDevice
import com.ralranix.agri.operation.component.device.util.MeshDeviceDiscoveryHelper
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.protocol.dls.model.PSeriesDescription
import com.ralranix.agri.operation.session.util.HexString
import java.util.Collections
import java.util.Locale

class AddDeviceDiscoveryDialogDiscoveryCallback(private val dialog: AddDeviceDiscoveryDialog) :
    MeshDeviceDiscoveryHelper.Callback {

    // IPs of UAVs whose serial query is still running.
    private val pendingUavIps: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    override fun onMeshDeviceDiscoveryStatus(status: Int, message: String) {
        dialog.safeUI {

            // 1006时播报状态并展示雷达
            if (status == 1006) {
                KitUtil.speak(message)
                dialog.safeUI { dialog.startRadarAnimation() }
            }

            // Every status message, whatever its code, replaces the progress label text.
            dialog.requireView().findViewById<TextView>(R.id.tv_progress).text = message
        }

    }

    /**
     * Any discovery error stops the radar, shows the resource prefix followed by the exception
     * message, and closes the dialog.
     */
    override fun onMeshDeviceDiscoveryError(e: Throwable) {
        dialog.safeUI {
            dialog.stopRadarAnimation()
            KitUtil.showErrorToast(Res.getString(R.string.operation_0228_83) + e.message)
            dialog.dismiss()
        }
    }

    override fun onMeshDeviceDiscoveryStopped() {
        dialog.safeUI {
            dialog.stopRadarAnimation()
        }
    }

    override fun onMeshDeviceFound(device: DiscoveryDevice) {

        dialog.safeUI {

            // The key is the hex form of device.ip, which is the same key addDeviceToList writes,
            // so a device already listed or still waiting on its serial query is dropped and
            // repeated broadcasts add it only once.
            val ip = HexString.valueOf(device.ip)

            if (dialog.deviceMap.containsKey(ip) || pendingUavIps.contains(ip)) {
                return@safeUI
            }

            // Catches the same device reported under another IP: it is dropped if a listed device
            // has an equal deviceSN, and null serials never match.
            val findServiceDevice = dialog.deviceMap.values.find {
                val existingSN = it.description?.deviceSN
                val foundSN = device.description?.deviceSN
                existingSN != null && foundSN != null && existingSN == foundSN
            }


            if (findServiceDevice != null) {
                return@safeUI
            }

            if (device.deviceType == 2) {
                return@safeUI
            }

            if (device.deviceType == 1 || device.deviceType == 256) {
                if (AppConfig.DEBUG.LINK_EVERYWHERE) {
                    foundCustomUav(device)
                } else {
                    foundUav(device)
                }
            } else {
                foundOtherDevice(device)
            }

        }


    }

    /**
     * Skips the UavManager lookup and always queries the serial; only PSeriesDescription is
     * handled, so a null or other description adds nothing.
     */
    private fun foundCustomUav(device: DiscoveryDevice) {
        val ip = HexString.valueOf(device.ip)

        val description = device.description

        if (description != null) {
            val deviceId =
                HexString.valueOf(description.deviceId, "").uppercase(Locale.getDefault())
            when (description) {
                is PSeriesDescription -> {

                    // The IP is marked pending before the query starts and cleared in both
                    // callbacks, so rediscoveries during the query are skipped but a later one can
                    // retry.
                    pendingUavIps.add(ip)
                    AddDeviceDiscoveryDialog.QueryUavSN(deviceId).onSuccess { deviceSN ->
                        pendingUavIps.remove(ip)
                        // A serial starting with "401" shows an error toast and leaves the device
                        // unlisted; a null serial also returns without listing.
                        if (deviceSN?.isNotEmpty() == true && deviceSN?.startsWith("401") == true) {
                            KitUtil.showErrorToast("找到飞机，但是M系列的")
                            return@onSuccess
                        }
                        if (deviceSN == null) {
                            return@onSuccess
                        }

                        // An empty serial gets a generated one: with testCount 0 this gives
                        // "771101700990" and testCount becomes 1, so each generated serial
                        // differs.
                        val sn = if (deviceSN.isNullOrEmpty()) {
                            "771101700" + (AddDeviceDiscoveryDialog.testCount++ + 990).toString()
                        } else {
                            deviceSN
                        }
                        if (description.deviceName.isNullOrEmpty()) {
                            description.deviceName = "UAV_${sn}"
                        }
                        description.deviceSN = sn
                        addDeviceToList(device)
                        KitUtil.speak(Res.getString(R.string.operation_0228_82))
                    }.onError {
                        pendingUavIps.remove(ip)
                        val sn = "771101700" + (AddDeviceDiscoveryDialog.testCount++ + 990).toString()
                        if (description.deviceName.isNullOrEmpty()) {
                            description.deviceName = "UAV_${sn}"
                        }
                        description.deviceSN = sn
                        addDeviceToList(device)
                        KitUtil.speak(Res.getString(R.string.operation_0228_82))
                    }.start()
                }
            }
        }
    }

    private fun foundUav(device: DiscoveryDevice) {
        val ip = HexString.valueOf(device.ip)
        val description = device.description

        if (description != null) {
            val uavList = UavManager.getAll()
            val deviceId =
                HexString.valueOf(description.deviceId, "").uppercase(Locale.getDefault())
            when (description) {
                is PSeriesDescription -> {
                    // Only deviceId is uppercased, so a registered UAV matches only if its
                    // non-empty fcId is stored in uppercase hex.
                    val uav = uavList.firstOrNull { it.fcId.isNullOrEmpty() == false && it.fcId == deviceId }
                    if (uav != null) {
                        description.deviceName = uav.name
                        description.deviceSN = uav.sn
                        addDeviceToList(device)
                        KitUtil.speak(Res.getString(R.string.operation_0228_82))
                        return
                    } else {
                        // An unregistered UAV gets a default name first; a returned serial is
                        // written to the description even when the device then stays unlisted.
                        description.deviceName = Res.getString(R.string.operation_0228_92)
                        pendingUavIps.add(ip)
                        AddDeviceDiscoveryDialog.QueryUavSN(deviceId).onSuccess { deviceSN ->
                            pendingUavIps.remove(ip)
                            if (deviceSN != null) {
                                description.deviceSN = deviceSN
                            }
                            // Serials starting with "401" are not listed; the error path below
                            // still lists the device with the default name and no serial from the
                            // query.
                            if (deviceSN?.isNotEmpty() == true && deviceSN?.startsWith("401") == true) {
                                return@onSuccess
                            }
                            addDeviceToList(device)
                            KitUtil.speak(Res.getString(R.string.operation_0228_82))
                        }.onError {
                            pendingUavIps.remove(ip)
                            addDeviceToList(device)
                            KitUtil.speak(Res.getString(R.string.operation_0228_82))
                        }.start()
                    }
                }
            }

        }
    }

    private fun foundOtherDevice(device: DiscoveryDevice) {
        addDeviceToList(device)
        // Non-UAV devices are announced with a different prompt string than UAVs.
        KitUtil.speak(Res.getString(R.string.operation_0228_94))
    }

    /**
     * The list feeds the adapter and the map feeds the duplicate check, so both are written
     * together before the whole list is redrawn.
     */
    private fun addDeviceToList(device: DiscoveryDevice) {
        val ip = HexString.valueOf(device.ip)
        dialog.deviceList.add(device)
        dialog.deviceMap[ip] = device
        dialog.listAdapter.notifyDataSetChanged()
    }

    override fun onMeshDeviceDiscoveryStarted() {}
}
