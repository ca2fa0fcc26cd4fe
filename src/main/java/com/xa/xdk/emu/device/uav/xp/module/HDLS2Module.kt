package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkAPNData

class HDLS2Module(controller: ISuperXController) : BaseModule(controller) {

    private val navModule = NAVModule(controller)

    /**
     * The APN the app last set for each of the XLink 5-in-1 module's three networks, as
     * SetXLink5In1NetworkAPNData sends it; none at first.
     */
    val apns = arrayOfNulls<SetXLink5In1NetworkAPNData>(3)

    init {
        name = "hdls2"
        modId = SuperXModule.defaultId(5)
        modType = ModuleType.HDLS
        modSoftwareVersion = ModuleVersion.toLong("5.0.18")
        modHardwareVersion = ModuleVersion.toLong("5.0.0.1")
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        // Type-2 requests are delegated to a separate NAVModule, matching checkRequest.
        if (request.moduleType == 2) {
            navModule.onRequest(request, endpoint)
            return
        }
        when (request.cmd) {
            0x55 -> onGetXLinkConfig(request, endpoint)
            0x61 -> onGetNetworkStatus(request, endpoint)
            0x62 -> {
                val bc = BufferConverter(request.data)
                val index = bc.getU8()
                apns[index] = SetXLink5In1NetworkAPNData(index, bc.getString(32), bc.getString(32), bc.getString(32))
                responseSuccess(request, endpoint)
            }
        }
    }

    /**
     * The configuration of the drone's XLink radio: 52 bytes, of which only bytes 36..39 are
     * written, holding version 3.0.2055. It answers both the flight controller's read and the
     * radio's own remote read (0x83).
     */
    val xlinkConfig: ByteArray = BufferConverter(52).offset(36).putU32(ModuleVersion.toLong(3, 0, 2055)).buffer()

    /**
     * The three networks' status bytes, then each one's mode, MCC (u16), MNC (u16) and RSSI, as
     * XLink5in1NetworkStatusResult reads them: each SIM is in 4G (mode 8) on its carrier, and its
     * link is up (status bit 6) once it has an APN.
     */
    private fun onGetNetworkStatus(request: SuperXCommand, endpoint: IEndPoint) {
        val bc = BufferConverter(3 + 3 * 6)
        apns.forEach { bc.putU8(if (it == null) 0 else 0x40) }
        NETWORK_MNC.forEach { bc.putU8(8).putU16(460).putU16(it).putS8(20) }
        responseData(request, endpoint, bc.buffer())
    }

    private fun onGetXLinkConfig(request: SuperXCommand, endpoint: IEndPoint) {
        responseData(request, endpoint, xlinkConfig)
    }

    override fun checkRequest(request: SuperXCommand) = super.checkRequest(request) || request.moduleType == 2

    companion object {
        /**
         * The carriers (MNC under MCC 460) of the three SIMs: China Mobile, Unicom and Telecom.
         */
        private val NETWORK_MNC = intArrayOf(0, 1, 11)
    }
}
