package com.ralranix.agri.operation.session.link.iot.model

/**
 * The sign-in of the app at the IoT relay: its client id, the time and nonce signed with its
 * secret, and the flight controller ids whose messages it wants.
 */
class IotAuth {
    var client_id: String? = null
    var timestamp: Long = 0
    var nonce: String? = null
    var signature: String? = null
    var subscribe: List<String>? = null

    override fun toString(): String =
        "IotAuth(client_id=$client_id, timestamp=$timestamp, nonce=$nonce, subscribe=$subscribe)"
}
