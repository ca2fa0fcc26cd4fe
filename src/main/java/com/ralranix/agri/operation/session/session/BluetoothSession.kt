/*
 * Sends only XRTK commands over the link and keeps one reply slot per command id. Incoming XRTK
 * frames fill the slot of their id and notify its subscribers; other commands and packs are not
 * sent or are ignored, and other commands get the default response.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKPack

/**
 * A session with one device on a Bluetooth link (an XRTK rover): XRTK frames go as they are, and
 * replies are matched by command id.
 */
class BluetoothSession(private val link: Link) : BaseSession(link) {

    override fun send(command: ICommand<*>, endPoint: IEndPoint?): IResponse {
        if (command !is XRTKCommand<*>) return getDefaultResponse()
        val response = getResponse(command.id)
        // The reset comes before sendTo, so a reply that arrives right after the frame goes out is
        // not cleared.
        response.reset()
        link.sendTo(command, endPoint)
        return response
    }

    override fun <T> getResponse(command: ICommand<T>, endPoint: IEndPoint?): IResponse = responseOf(command)

    override fun <T> justWait(command: ICommand<T>): IResponse = responseOf(command)

    private fun responseOf(command: ICommand<*>): IResponse =
        if (command is XRTKCommand<*>) getResponse(command.id) else getDefaultResponse()

    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        if (pack !is XRTKPack) return
        // Matched by command id alone; the endpoint is not checked.
        val response = getResponse(pack.cmd)
        response.result = pack.payload
        response.dispatchSubscribe(pack.payload)
    }
}
