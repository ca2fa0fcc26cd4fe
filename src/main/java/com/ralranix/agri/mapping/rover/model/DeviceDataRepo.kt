package com.ralranix.agri.mapping.rover.model

import com.ralranix.agri.common.device.rc.RC

class DeviceDataRepo {

    companion object {
        val instance = DeviceDataRepo()
    }

    var rtkStatusData: RTKStatus = RTKStatus()

    var rc: RC = RC()

    /**
     * Only rtkStatusData is replaced with a fresh instance, and rc keeps its current value.
     */
    fun reset() {
        rtkStatusData = RTKStatus()
    }
}
