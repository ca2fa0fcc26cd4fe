package com.ralranix.agri.operation.session.link.iot.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralranix.agri.operation.session.util.HexString

/**
 * A message relayed by the IoT server: its subject, the device it comes from and its body, the
 * device's bytes as hex text.
 */
class IotMessageResult {
    var id: Long = 0
    var subject: String? = null
    var from: From? = null
    var body: String? = null

    val bodyBytes: ByteArray
        get() = HexString.toBytes(body)

    class From {
        var device_id: String? = null
    }

    override fun toString(): String = "IotMessageResult(id=$id, subject=$subject, from=${from?.device_id}, body=$body)"

    companion object {
        @JvmStatic
        fun fromJson(json: JsonObject): IotMessageResult? = try {
            Gson().fromJson(json, IotMessageResult::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
