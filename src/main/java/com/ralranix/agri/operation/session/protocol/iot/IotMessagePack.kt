package com.ralranix.agri.operation.session.protocol.iot

import com.google.gson.JsonObject
import com.ralranix.agri.operation.session.util.HexString

/**
 * A message for one device through the IoT relay: {"id", "subject", "to": {"device_id"}, "body"},
 * the body being the device's bytes as hex text.
 */
class IotMessagePack : IotPack() {
    companion object {
        @JvmStatic
        fun create(deviceId: String, subject: String, id: Long, body: ByteArray): IotMessagePack {
            val json = JsonObject()
            json.addProperty("id", id)
            json.addProperty("subject", subject)
            json.add("to", JsonObject().apply { addProperty("device_id", deviceId) })
            json.addProperty("body", HexString.valueOf(body, ""))
            return IotMessagePack().also { it.buffer = json.toString().toByteArray(Charsets.UTF_8) }
        }
    }
}
