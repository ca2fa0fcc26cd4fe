package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.core.IEndPoint

class HDLS2Module(controller: ISuperXController) : BaseModule(controller) {

    private val navModule = NAVModule(controller)

    init {
        name = "hdls2"
        modId = SuperXModule.defaultId(5)
        modType = 5
        modSoftwareVersion = ModuleVersion.toLong("5.0.18")
        modHardwareVersion = ModuleVersion.toLong("5.0.0.1")
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        // Type-2 requests are delegated to a separate NAVModule, matching checkRequest.
        if (request.moduleType == 2) {
            navModule.onRequest(request, endpoint)
            return
        }
        if (request.cmd == 0x55) {
            onGetXLinkConfig(request, endpoint)
        }
    }

    /**
     * The configuration of the drone's XLink radio: 52 bytes, of which only bytes 36..39 are
     * written, holding version 3.0.2055. It answers both the flight controller's read and the
     * radio's own remote read (0x83).
     */
    val xlinkConfig: ByteArray = BufferConverter(52).offset(36).putU32(ModuleVersion.toLong(3, 0, 2055)).buffer()

    private fun onGetXLinkConfig(request: SuperXCommand, endpoint: IEndPoint) {
        responseData(request, endpoint, xlinkConfig)
    }

    override fun checkRequest(request: SuperXCommand) = super.checkRequest(request) || request.moduleType == 2

}
