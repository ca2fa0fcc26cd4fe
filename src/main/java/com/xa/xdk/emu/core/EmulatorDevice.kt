package com.xa.xdk.emu.core

import com.xa.xdk.emu.core.control.DebugRPC
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint

open class EmulatorDevice(val context: IEmulatorContext, val profile: Profile) {
    class Profile {
        var deviceId = "000000000000000000000000"
        var sn = "xxxxxxxxxx"
        var name = "emu-uav"
        var model = ""
        var address: IEndPoint = XLinkEndPoint.local
        override fun toString(): String {
            return "Profile(sn='$sn', name='$name', model='$model', address=$address)"
        }
    }

    /**
     * Subclasses that override powerOn must call super to keep initModules running.
     */
    open fun powerOn() {
        initModules()
    }

    open fun initModules() {

    }

    /**
     * Returning null means no reply. Emulator passes that null back to the RPC caller.
     */
    open fun onRPC(rpc: DebugRPC): String? {
        return null
    }

    open fun onReceived(payload: ByteArray, endpoint: IEndPoint) {
    }

    /**
     * The configuration of the device's own XLink radio, read remotely over the mesh (0x83); null
     * when the device has none.
     */
    open val radioConfig: ByteArray? get() = null

    open fun powerOff() {
    }

}
