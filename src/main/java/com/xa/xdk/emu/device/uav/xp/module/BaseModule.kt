/*
 * Base for emulated modules: an incoming buffer is unwrapped from an XLinkHS frame and then a DLS
 * frame, parsed into a SuperXCommand, filtered by checkRequest and passed to the subclass's
 * onRequest, while outgoing buffers go through the controller's device session.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.xdk.emu.device.common.IDeviceSession
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack

/**
 *  处理通用事件
 */
abstract class BaseModule(controller: ISuperXController) :
    SuperXModule(), IDeviceSession {
    var controller: ISuperXController

    init {
        this.controller = controller
    }

    override fun send(buffer: ByteArray, endPoint: IEndPoint) {
        controller.getDeviceSession().send(buffer, endPoint)
    }

    override fun onReceived(buffer: ByteArray, from: IEndPoint) {
        val pack = XLinkHSMessagePack.from(buffer)

        // The reply endpoint comes from the address inside the XLinkHS pack.
        val endPoint = XLinkEndPoint(pack.address)

        val payload = DLSMessagePack.from(pack.payload).payload

        // A null DLS payload ends handling here, and no request is dispatched.
        if (payload != null) {
            val req = SuperXCommand.from(payload)
            if (checkRequest(req)) onRequest(req, endPoint)
        }
    }

    abstract fun onRequest(request: SuperXCommand, endpoint: IEndPoint)

    //检查请求是否属于本模块
    open fun checkRequest(request: SuperXCommand): Boolean {
        // Accepts only commands whose moduleType equals this module's modType; subclasses may
        // override this to accept more.
        return request.moduleType == this.modType;
    }
}
