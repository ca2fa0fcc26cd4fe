/*
 * Gives other modules the list of paired devices through ARouter's IProvider. getPairedDevice
 * reads the paired rows from PrivateDB and copies each one into a new Device. When the current
 * remote controller reports device type 21, it also puts a built-in virtual entry at the front of
 * the list. init is empty, so no setup call is needed before use.
 */
package com.ralranix.agri.operation.component.device

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.xa.kit.widget.rc.RCManager
import com.xa.xdk.common.Res
import com.ralranix.agri.common.provider.IDeviceProvider
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB

class DeviceProvider : IDeviceProvider, IProvider {
    override fun init(context: Context?) {

    }

    override fun getPairedDevice(): List<Device> {
        val devices = PrivateDB.getDatabase().deviceDao().getPairedDevice()
        val records = ArrayList<Device>()
        // device type 21 gets a built-in virtual remote controller entry
        if (RCManager.getCurrent().deviceType == 21) {
            // This built-in entry uses type 4102, takes its name from the same resource that
            // getTypeName uses for 4102, has a fixed 4-byte address ending in 10, and is marked
            // online.
            val virtualRc = Device()
            virtualRc.id = ByteArray(12)
            virtualRc.type = 4102
            virtualRc.name = Res.getString(R.string.operation_device_type_acs2)
            virtualRc.address = ByteArray(4)
            virtualRc.address[3] = 10
            virtualRc.sn = "0000000000"
            virtualRc.updateAt = System.currentTimeMillis()
            virtualRc.isOnline = true
            records.add(virtualRc)
        }

        // Each database row is copied field by field. isOnline is not copied, so these entries
        // keep the default value that Device gives them.
        devices.forEach {
            val device = Device()
            device.id = it.id
            device.type = it.type
            device.name = it.name
            device.address = it.address
            device.sn = it.sn
            device.updateAt = it.updateAt
            records.add(device)
        }
        // The list is empty when no devices are paired and the controller type is not 21.
        return records
    }
}
