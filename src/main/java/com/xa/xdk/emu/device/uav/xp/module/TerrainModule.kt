/*
 * Emulates a terrain module with its own id and versions that also owns a private NAVModule. It
 * hands that module every request whose module type is 2. Requests of its own type get no reply
 * from onRequest.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.ralranix.agri.operation.session.core.IEndPoint

class TerrainModule(controller: ISuperXController) : BaseModule(controller) {

    private val navModule = NAVModule(controller)

    init {
        name = "terrain"
        modId = SuperXModule.defaultId(22)
        modType = 22
        modSoftwareVersion = ModuleVersion.toLong("5.0.18")
        modHardwareVersion = ModuleVersion.toLong("5.0.0")
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        if (request.moduleType == 2) {
            return navModule.onRequest(request, endpoint)
        }
    }

    override fun checkRequest(request: SuperXCommand): Boolean {
        // Widens the base check so that module-type 2 requests are accepted too.
        return super.checkRequest(request) || request.moduleType == 2
    }
}
