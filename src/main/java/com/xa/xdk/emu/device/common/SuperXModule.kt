/*
 * Base for an emulated module. It holds the module's address, port and status codes, versions and
 * id, and offers session extension helpers that answer a request. Each reply reuses the request's
 * address and command and is sent through IDeviceSession.send.
 */
package com.xa.xdk.emu.device.common

import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.session.core.IEndPoint

abstract class SuperXModule {
    /**
     * 模块类型，2..5
     */
    var modType: Int = 0

    /**
     * 模块索引，0..7，同类型中序号
     */
    var modIndex: Int = 0

    /**
     * 模块串口状态
     * 1  已打开
     * 2  打开失败
     * 3  通信失败
     */
    var modPort: Int = 0

    /**
     * 模块状态
     * 0  断电
     * 1  正常工作
     * 2  电流过小
     * 3  电流过大
     */
    var modStatus: Int = 0

    /**
     * 模块软件版本
     */
    var modSoftwareVersion: Long = 0

    /**
     * 模块硬件版本
     */
    var modHardwareVersion: Long = 0

    /**
     * id, 12 Bytes
     */
    var modId: String = defaultId()

    var name = ""

    open fun initData() {}

    open fun IDeviceSession.responseSuccess(request: SuperXCommand, endpoint: IEndPoint) {
        // The reply uses request.CMD, so the no-response bit is dropped. Data 01 00 00 00 signals
        // success here and 00 00 00 00 signals failure below.
        send(SuperXCommand.create(request.CMD, request.toFrom, byteArrayOf(0x01, 0x00, 0x00, 0x00)).buffer, endpoint)
    }

    open fun IDeviceSession.responseFailure(request: SuperXCommand, endpoint: IEndPoint) {
        send(SuperXCommand.create(request.CMD, request.toFrom, byteArrayOf(0x00, 0x00, 0x00, 0x00)).buffer, endpoint)
    }

    open fun IDeviceSession.responseData(request: SuperXCommand, endpoint: IEndPoint, buffer: ByteArray) {
        send(SuperXCommand.create(request.CMD, request.toFrom, buffer).buffer, endpoint)
    }

    companion object {
        /**
         * Only the first of the 12 zero bytes takes the index, and only its low byte, so index 1
         * and index 257 give the same id.
         */
        fun defaultId(index: Int = 0): String {
            val bytes = ByteArray(12)
            bytes[0] = (index and 0xFF).toByte()
            return HexString.valueOf(bytes, 0, bytes.size, "")
        }
    }
}
