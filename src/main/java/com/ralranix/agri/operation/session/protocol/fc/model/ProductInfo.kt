/*
 * Builds and parses the byte messages that read and write a product profile. Every request starts
 * with a sub-command byte: 1 reads the profile, 2 sets it, 3 sets the name and 4 sets the custom
 * data. Each request class has a matching result class. Its setBuffer first passes the reply's
 * leading byte to checkSubCmd, which throws if the byte is for a different sub-command. Only after
 * that check does it read the status byte, so a reply meant for another request never changes a
 * result's fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class ProductInfo {
    companion object {
        /**
         * Only STATUS_OK makes GetProductInfoResult read past its four-byte header.
         */
        val STATUS_OK = 0
        val STATUS_ERROR = 1
        val STATUS_ONFLY = 2
        val SUB_CMD_GET_PROFILE = 1
        val SUB_CMD_SET_PROFILE = 2
        val SUB_CMD_SET_NAME = 3
        val SUB_CMD_SET_CUSTOM = 4

        /**
         * require throws IllegalArgumentException on a mismatch. For example, expect 1 with actual
         * 2 gives "Invalid command 2".
         */
        fun checkSubCmd(expect: Int, actual: Int) {
            require(expect == actual) { "Invalid command $actual" }
        }
    }

    class GetProductInfoParam : BufferSerializable {
        override fun getBuffer(): ByteArray {
            // The request is four bytes: sub-command 1 followed by three zero bytes.
            return byteArrayOf(SUB_CMD_GET_PROFILE.toByte(), 0, 0, 0)
        }
    }

    class GetProductInfoResult : BufferDeserializable {
        var status: Int = 0
        var id: ByteArray = ByteArray(12)
        var series: Int = 0
        var model: Int = 0
        var region: Int = 0
        var edition: Int = 0
        var snSize: Int = 0
        var productNameSize: Int = 0
        var nameSize: Int = 0
        var sn: ByteArray = ByteArray(16)
        var productName: ByteArray = ByteArray(16)
        var name: ByteArray = ByteArray(32)
        var custom: ByteArray = ByteArray(32)
        var updateTime: Long = 0

        /**
         * When the status is OK the reply is 128 bytes. The id sits at offsets 4 to 15, then four
         * u16 fields at 16 to 23, the three size bytes at 24 to 26 and one skipped byte at 27.
         * After those come sn (28 to 43), productName (44 to 59), name (60 to 91), custom (92 to
         * 123) and updateTime (124 to 127).
         */
        override fun setBuffer(buffer: ByteArray) {
            val converter = BufferConverter(buffer)
            checkSubCmd(SUB_CMD_GET_PROFILE, converter.u8)
            status = converter.u8
            converter.skip(2)
            // With any other status the fields after status keep their defaults or the values from
            // an earlier parse.
            if (status == STATUS_OK) {
                id = converter.getBytes(12)
                series = converter.u16
                model = converter.u16
                region = converter.u16
                edition = converter.u16
                snSize = converter.u8
                productNameSize = converter.u8
                nameSize = converter.u8
                converter.skip(1)
                sn = converter.getBytes(16)
                productName = converter.getBytes(16)
                name = converter.getBytes(32)
                custom = converter.getBytes(32)
                updateTime = converter.u32
            }
        }

        /**
         * Decodes sn, productName and name with the platform default charset, up to their size
         * bytes. Each size must fit its array (16, 16 and 32), or the String constructor throws.
         */
        override fun toString(): String {
            return "(status=$status" +
                    ", id=${HexString.valueOf(id, "")}" +
                    ", series=$series" +
                    ", model=$model" +
                    ", region=$region" +
                    ", edition=$edition" +
                    ", snSize=$snSize" +
                    ", productNameSize=$productNameSize" +
                    ", nameSize=$nameSize" +
                    ", sn=${String(sn, 0, snSize)}" +
                    ", productName=${String(productName, 0, productNameSize)}" +
                    ", name=${String(name, 0, nameSize)}" +
                    ", custom=${HexString.valueOf(custom)}" +
                    ", updateTime=$updateTime" +
                    ")"
        }
    }

    class SetProductInfoParam : BufferSerializable {
        var series: Int = 0
        var model: Int = 0
        var region: Int = 0
        var edition: Int = 0
        var snSize: Int = 0
        var productNameSize: Int = 0
        var nameSize: Int = 0
        var sn: ByteArray = ByteArray(16)
        var productName: ByteArray = ByteArray(16)
        var name: ByteArray = ByteArray(32)
        var custom: ByteArray = ByteArray(32)
        var updateTime: Long = 0

        /**
         * Uses the same layout as the get reply but without the status byte and the id. With the
         * arrays at their default lengths this comes to 4 + 8 + 4 + 96 + 4 = 116 bytes.
         */
        override fun getBuffer(): ByteArray {
            return BufferConverter(116).run {
                putU8(SUB_CMD_SET_PROFILE)
                skip(3)
                putU16(series)
                putU16(model)
                putU16(region)
                putU16(edition)
                putU8(snSize)
                putU8(productNameSize)
                putU8(nameSize)
                skip(1)
                putBytes(sn)
                putBytes(productName)
                putBytes(name)
                putBytes(custom)
                putU32(updateTime)
                buffer()
            }
        }
    }

    class SetProductInfoResult : BufferDeserializable {
        var status: Int = 0

        /**
         * Only the sub-command and status bytes are read.
         */
        override fun setBuffer(buffer: ByteArray) {
            val converter = BufferConverter(buffer)
            checkSubCmd(SUB_CMD_SET_PROFILE, converter.u8)
            status = converter.u8
        }
    }

    class SetDeviceNameParam : BufferSerializable {
        /**
         * Name bytes shorter than 32 leave the rest of this buffer zero, so it is always sent as
         * exactly 32 bytes.
         */
        private var nameBuffer: ByteArray = ByteArray(32)
        private var nameSize: Int = 0

        /**
         * Takes at most 32 bytes. For example, a 10-byte name fills bytes 0 to 9, leaves 10 to 31
         * zero and sets nameSize to 10.
         */
        constructor(nameBytes: ByteArray) {
            require(nameBytes.size <= 32) { "Invalid name size ${nameBytes.size}" }
            nameBytes.copyInto(nameBuffer, 0, 0, nameBytes.size)
            nameSize = nameBytes.size
        }

        /**
         * Kotlin's toByteArray encodes as UTF-8, so the 32 limit counts bytes, not characters. A
         * name of 3-byte characters fits at most 10 of them.
         */
        constructor(name: String) : this(name.toByteArray())

        override fun getBuffer(): ByteArray {
            // The layout is the sub-command, two zero bytes, the size byte at offset 3, then 32
            // name bytes, 36 in total.
            return BufferConverter(36).run {
                putU8(SUB_CMD_SET_NAME)
                skip(2)
                putU8(nameSize)
                putBytes(nameBuffer)
                buffer()
            }
        }
    }

    class SetDeviceNameResult : BufferDeserializable {
        var status: Int = 0
        var name: String = ""

        override fun setBuffer(buffer: ByteArray) {
            val converter = BufferConverter(buffer)
            checkSubCmd(SUB_CMD_SET_NAME, converter.u8)
            status = converter.u8
        }
    }

    class SetCustomParam : BufferSerializable {
        private var customBuffer: ByteArray = ByteArray(32)

        /**
         * Up to 32 bytes are copied and the rest stay zero. No length is sent, so the receiver
         * sees the full 32 bytes.
         */
        constructor(customBytes: ByteArray) {
            require(customBytes.size <= 32) { "Invalid name size ${customBytes.size}" }
            customBytes.copyInto(customBuffer, 0, 0, customBytes.size)
        }

        constructor(name: String) : this(name.toByteArray())

        override fun getBuffer(): ByteArray {
            // The layout is the sub-command, three zero bytes and the 32 custom bytes, 36 in
            // total.
            return BufferConverter(36).run {
                putU8(SUB_CMD_SET_CUSTOM)
                skip(3)
                putBytes(customBuffer)
                buffer()
            }
        }
    }

    class SetCustomResult : BufferDeserializable {
        var status: Int = 0

        override fun setBuffer(buffer: ByteArray) {
            val converter = BufferConverter(buffer)
            checkSubCmd(SUB_CMD_SET_CUSTOM, converter.u8)
            status = converter.u8
        }
    }
}
