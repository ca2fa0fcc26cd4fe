package com.ralranix.agri.operation.session.link.usb

import com.ralranix.agri.operation.session.util.HexString

/**
 * The id of a mesh network, as bytes.
 */
class MeshId(val data: ByteArray) {
    override fun toString(): String = HexString.valueOf(data, "")

    companion object {
        /**
         * From hex text ("a1b2c3d4"); null or bad text gives an empty id.
         */
        @JvmStatic
        fun from(text: String?): MeshId = MeshId(HexString.hexStringToBytes(text) ?: ByteArray(0))

        @JvmStatic
        fun from(data: ByteArray?): MeshId = MeshId(data ?: ByteArray(0))
    }
}
