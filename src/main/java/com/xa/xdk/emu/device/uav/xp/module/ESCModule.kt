package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.ralranix.agri.operation.session.core.IEndPoint

class ESCModule(controller: ISuperXController) : BaseModule(controller) {

    private val navModule = NAVModule(controller)

    /**
     * The airframe's product type that the ESC configuration command (3) last set on this ESC.
     */
    var productType = 0

    init {
        name = "esc"
        modId = SuperXModule.defaultId(19)
        modType = 19
        modSoftwareVersion = ModuleVersion.toLong("1.2.1")
        modHardwareVersion = ModuleVersion.toLong("2.1.2")
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        // Requests for module type 2 go to this module's own NAVModule. Of its own, only the
        // configuration (3) addressed to this ESC's index is answered.
        if (request.moduleType == 2) {
            navModule.onRequest(request, endpoint)
            return
        }
        if (request.cmd == 3 && request.getModuleIndex() == modIndex) {
            productType = request.data[0].toInt() and 0xff
            responseSuccess(request, endpoint)
        }
    }

    /**
     * This must stay in step with onRequest. Otherwise type-2 requests never reach the delegate.
     */
    override fun checkRequest(request: SuperXCommand) = super.checkRequest(request) || request.moduleType == 2

}
