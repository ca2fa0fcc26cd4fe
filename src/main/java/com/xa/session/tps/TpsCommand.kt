/*
 * Describes a protocol message: the companion builds request frames, and the instance fields hold
 * header values.
 */
package com.xa.session.tps

import com.ralranix.agri.operation.session.util.BufferConverter

class TpsCommand {
    companion object{
        const val PREFIX_X1  = 0x3158.toInt()
        const val PREFIX_M1 = 0x314d.toInt()
        const val PREFIX_R1 = 0x3152.toInt()

        /**
         * 制作request消息包
         * @param sequence 序号
         * @param payload data包体
         */
        fun request(sequence:Int,payload:ByteArray):ByteArray{
            // The header is 36 bytes: prefix 2, sequence 2, 8 skipped, payload length as U32 4, 4
            // skipped, and a 16-byte checksum left empty; a 10-byte payload gives a 46-byte frame.
            val builder = BufferConverter(36+payload.size)
            // Always writes the PREFIX_X1 value.
            builder.putU16(0x3158)
            builder.putU16(sequence)
            builder.skip(8)
            builder.putU32(payload.size.toLong())
            builder.skip(4)
            //校验字段留空
            builder.skip(16)
            builder.putBytes(payload)
            return builder.buffer()
        }
    }
    /**
     * 消息头 前缀:<M1,R1,X1>
     */
    var prefix = PREFIX_M1
    /**
     * 消息的序号
     */
    var sequence = 0
    /**
     * 地址 4字节
     */
    var address = ByteArray(4)
    /**
     * 端口
     */
    var port = 0
    /**
     * 数据包体长度
     */
    var length = 0L
    /**
     * 完整性校验
     */
    var checksum = 0L
    /**
     * 数据包体
     */
    var payload = ByteArray(0)
}
