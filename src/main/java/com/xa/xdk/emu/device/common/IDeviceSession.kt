package com.xa.xdk.emu.device.common

import com.ralranix.agri.operation.session.core.IEndPoint

/**
 * Sends and receives raw byte buffers, each tied to an endpoint.
 */
interface IDeviceSession {

    /**
     * send data to end point
     */
    fun send(buffer: ByteArray, endPoint: IEndPoint)

    /**
     * received data from end point
     */
    fun onReceived(buffer: ByteArray, from: IEndPoint)
}
