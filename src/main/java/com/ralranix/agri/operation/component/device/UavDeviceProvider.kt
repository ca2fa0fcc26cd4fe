/*
 * Builds the paired-device list exposed through IUavDeviceProvider. For each paired row from the
 * device table, it looks for a UAV from the freshly loaded UavManager whose fcId matches the
 * device id written as hex. When one is found, the UAV's identity and state fields replace the
 * device's own. It then attaches link keys read from ProfileUtil under the resulting sn, the same
 * place UavPairTask writes them.
 */
package com.ralranix.agri.operation.component.device

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider
import com.ralranix.agri.common.provider.IUavDeviceProvider
import com.ralranix.agri.common.provider.device.UavDevice
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.component.uav.UavManager
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.util.HexString

import java.util.Locale

class UavDeviceProvider : IUavDeviceProvider, IProvider {
    override fun getPairedDevice(): List<UavDevice> {
        val uavDevices = ArrayList<UavDevice>()
        val devices = PrivateDB.getDatabase().deviceDao().getPairedDevice()
        // The manager is reloaded on every call, so the matching uses the current UAV table.
        val uavs = UavManager.load().getAll()
        devices.forEach {
            val uavDevice = UavDevice()
            uavDevice.id = it.id
            uavDevice.sn = it.sn
            uavDevice.name = it.name
            uavDevice.address = it.address

            // Both sides are uppercased in the default locale, so an fcId stored in lowercase
            // still matches.
            val _fcId = HexString.valueOf(it.id, "").toUpperCase(Locale.getDefault())
            // The first matching UAV wins; with no match, the device keeps its own sn and name.
            uavs.firstOrNull {
                !it.fcId.isNullOrEmpty() && it.fcId!!.toUpperCase(Locale.getDefault()) == _fcId
            }?.let {
                uavDevice.name = it.name
                uavDevice.sn = it.sn
                uavDevice.fcId = it.fcId
                uavDevice.model = it.model
                uavDevice.locked = it.locked
                uavDevice.color = it.color
            }
            // The lookup uses the sn after the overlay, so a matched UAV's sn is used. A null sn
            // is looked up as "", and a missing entry gives an empty key store.
            val storeXL = ProfileUtil.getObject("UAV", uavDevice.sn
                    ?: "", "LINK_KEY", DLSLinkKeyStore::class.java) ?: DLSLinkKeyStore()

            // The four keys are copied one by one into UavDevice's own store type.
            val store = UavDevice.DLSLinkKeyStore()
            store.acbKey = storeXL.acbKey
            store.acsKey = storeXL.acsKey
            store.appKey = storeXL.appKey
            store.arcKey = storeXL.arcKey
            uavDevice.dLSLinkKeyStore = store
            uavDevices.add(uavDevice)
        }
        return uavDevices
    }

    override fun init(context: Context?) {
    }
}
