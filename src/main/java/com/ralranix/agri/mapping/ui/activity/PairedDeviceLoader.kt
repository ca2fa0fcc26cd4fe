/*
 * Loads paired devices from the provider found at router path "/operation/device" and keeps only
 * types 4102 and 8, the same two types the connect task accepts.
 */
package com.ralranix.agri.mapping.ui.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.provider.IDeviceProvider
import com.ralranix.agri.common.provider.device.Device

object PairedDeviceLoader : (SingleTask<*>) -> List<Device> {

    private fun getDeviceProvider(): IDeviceProvider? {
        return ARouter.getInstance().build("/operation/device").navigation() as? IDeviceProvider
    }

    override fun invoke(it: SingleTask<*>): List<Device> {
        val deviceProvider = getDeviceProvider()
        // If no provider is found or it has no paired list, an empty list is returned instead of
        // null.
        val list = deviceProvider?.pairedDevice?.filter { (it.type == 4102 || it.type == 8) }
                ?: ArrayList<Device>()

        return list
    }
}
