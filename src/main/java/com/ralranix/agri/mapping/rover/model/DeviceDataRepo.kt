/*
 * Shared holder, reached through instance, for the latest RTK status, RC object and XRTK position.
 */
package com.ralranix.agri.mapping.rover.model

import com.ralranix.agri.common.device.rc.RC
import com.xa.kit.widget.xrtk.XRTKPosition

class DeviceDataRepo {

    companion object {
        val instance = DeviceDataRepo()
    }

    var rtkStatusData: RTKStatus = RTKStatus()

    var rc: RC = RC()

    /**
     * The rover's last position as the XRTK reporter read it.
     */
    var rtkXRTKPosition: XRTKPosition? = null

    fun postRtkXRTKPosition(position: XRTKPosition) {
        rtkXRTKPosition = position
    }

    /**
     * Only the status object is replaced; rc and rtkXRTKPosition keep their values.
     */
    fun reset() {
        rtkStatusData = RTKStatus()
    }
}
