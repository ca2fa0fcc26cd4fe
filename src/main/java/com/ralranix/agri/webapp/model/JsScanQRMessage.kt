/*
 * Holds a nullable QR code string in mutable data plus a tag, passing id and status_code to
 * JsMessage.
 */
package com.ralranix.agri.webapp.model

class JsScanQRMessage(
    id: Int,
    status_code: Int,
    var data: Data,
    val tag: String
) : JsMessage(id = id, status_code = status_code) {

    class Data(
        var qrCode: String?
    )
}
