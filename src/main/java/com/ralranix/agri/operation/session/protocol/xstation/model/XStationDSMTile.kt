package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import org.json.JSONObject

/**
 * A DSM (elevation) tile asked of an XStation: the request names the tile by its parameters (x, y,
 * z) as JSON text; the answer is the tile's data file.
 */
class XStationDSMTile : BufferSerializable, BufferDeserializable {
    private val params = LinkedHashMap<String, Any>()
    var data: ByteArray? = null

    fun addParam(key: String, value: Any): XStationDSMTile = apply { params[key] = value }

    override fun getBuffer(): ByteArray = JSONObject(params as Map<*, *>).toString().toByteArray(Charsets.UTF_8)

    override fun setBuffer(buffer: ByteArray) {
        data = if (buffer.isEmpty()) null else buffer
    }
}
