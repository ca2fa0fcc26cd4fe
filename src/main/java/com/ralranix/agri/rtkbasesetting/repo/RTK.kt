package com.ralranix.agri.rtkbasesetting.repo

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.util.SessionManager

/**
 * The base station being set up: its address on the session (set by the home from the device
 * sheet's "device_address"), the XRTK commands, and what it last reported.
 */
object RTK {
    val data = RtkBaseData()
    val session = SessionManager()
    val api: XRTKProtocol by lazy { XRTKProtocolRetrofit().create(XRTKProtocol::class.java) }
    var endpoint: IEndPoint = UsbEndPoint(byteArrayOf(0, 0, 0, 0))
}
