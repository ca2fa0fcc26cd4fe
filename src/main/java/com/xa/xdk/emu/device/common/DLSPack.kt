/*
 * Models a framed packet with a fixed 20-byte header followed by a raw payload, and converts it to
 * and from bytes through BufferConverter. getBuffer and setBuffer walk the fields in the same
 * order and with the same widths, so a field added or resized in one must be matched in the other.
 * from builds a packet straight from received bytes.
 */
package com.xa.xdk.emu.device.common

import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.core.IPack

class DLSPack: IPack {

    var prefix = PREFIX_MESSAGE
    var type = TYPE_FC
    var priority = PRIORITY_APP
    var seq = 0
    var version = 0
    var isControl = CONTROL_NO
    var timeout = 0
    /**
     * Two 32-bit keys are held as Long so that unsigned values fit, and each is written with
     * putU32.
     */
    var linkKey = LongArray(2)
    var payload = byteArrayOf()

    override fun getBuffer(): ByteArray {
        // The buffer is sized to exactly header plus payload, so a 5-byte payload gives a 25-byte
        // packet.
        val buffer = BufferConverter(HEADER_SIZE + payload.size)
        buffer.putU16(prefix)
        buffer.putU16(type)
        buffer.putU8(priority)
        buffer.putU8(seq)
        buffer.putU8(version)
        buffer.putU8(isControl)
        buffer.putU16(timeout)
        // Skips two bytes so the key starts at offset 12 and the header totals 20:
        // 2+2+1+1+1+1+2+2+4+4.
        buffer.offset(2) // reserved
        buffer.putU32(linkKey[0])
        buffer.putU32(linkKey[1])
        buffer.putBytes(payload)
        return buffer.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        val data = BufferConverter(buffer)
        prefix = data.getU16()
        type = data.getU16()
        priority = data.getU8()
        seq = data.getU8()
        version = data.getU8()
        isControl = data.getU8()
        timeout = data.getU16()
        data.offset(2)
        linkKey[0] = data.getU32()
        linkKey[1] = data.getU32()
        // A buffer of exactly 20 bytes leaves payload as it was rather than clearing it.
        if (buffer.size > HEADER_SIZE) {
            payload = data.getBytes(buffer.size - HEADER_SIZE)
        }
    }

    companion object {
        const val PREFIX_MESSAGE = 0x444C // 'DL'
        const val PREFIX_DISCOVERY = 0x5348 // 'SH'
        const val PREFIX_UPGRADE = 0x7075 // 'pu'
        const val PREFIX_FIND = 0x5348 // 'SH'

        // type
        const val TYPE_DLS = 1
        const val TYPE_FC = 2
        const val TYPE_NETWORK = 0x10
        const val TYPE_PAIRING = 0x20
        const val TYPE_NETWORK_AND_PARING = 0x30

        // control
        const val CONTROL_NO = 0
        const val CONTROL_YES = 1

        // priority
        const val PRIORITY_APP = 0x04
        const val PRIORITY_ACS = 0x14
        const val PRIORITY_ACB = 0x0B
        const val PRIORITY_ARC = 0x20

        // extension
        const val HEADER_SIZE = 20

        /**
         * aid types for network and pairing
         */
        const val DEVICE_TYPE_ALL = 0x00  //ALL
        /**
         * Each device type sets a single distinct bit, from 0x01 up to 0x20.
         */
        const val DEVICE_TYPE_UAV_P = 0x01  // UAV_P
        const val DEVICE_TYPE_UAV_C = 0x02  // UAV_C
        const val DEVICE_TYPE_RC = 0x04  // RCTRL
        const val DEVICE_TYPE_RTK = 0x08  // RTK
        const val DEVICE_TYPE_XSTATION = 0x10  // XSTATION
        const val DEVICE_TYPE_WG1 = 0x20  // WG
        /**
         * The new pack starts with an empty payload, so a header-only buffer yields an empty
         * payload here.
         */
        fun from(buffer: ByteArray): DLSPack {
            val pack = DLSPack()
            pack.setBuffer(buffer)
            return pack
        }
    }

}
