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

    private fun onGetXLinkConfig(request: SuperXCommand, endpoint: IEndPoint) {
        val bc = BufferConverter(52)
        // Only bytes 36..39 of the 52-byte reply are written, holding version 3.0.2055. Other
        // bytes keep whatever the buffer starts with.
        bc.offset(36)
        bc.putU32(ModuleVersion.toLong(3, 0, 2055))
        val data = bc.buffer()
        responseData(request, endpoint, data)
    }

    override fun checkRequest(request: SuperXCommand) = super.checkRequest(request) || request.moduleType == 2

}
