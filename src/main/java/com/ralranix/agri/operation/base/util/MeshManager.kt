package com.ralranix.agri.operation.base.util

import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString

/**
 * mesh 网模块
 * Mesh 网 IPv4 地址第一字节固定为 0x0A，使用以下规则
 *
 *第一字节 0x0A
 *第二字节-第四字节 由 user id 生成的 mesh id
 *设备 IP 的生成方式是 10.[1 字节设备类型][device id crc16]
 */
object MeshManager {


    //userid : xxxx xxxx

    /**
     * mesh id 生成方式
     * 1. userid 写入 4 byte 缓冲区 变成 hex string
     * 2. 4 byte -> ipv4
     *
     * 4byte 8byte hex string
     * mesh 地址生成方式
     */
    fun getMeshID(): String {
        val user = OperationGlobal.user
        val convert = BufferConverter(ByteArray(4))
        convert.putU32(user.id.toLong())
        // The result is always 8 hex characters, which getMeshAddress slices in pairs.
        return HexString.valueOf(convert.buffer(), "")
    }

    fun getMeshID(userId: Long): String {
        val convert = BufferConverter(ByteArray(4))
        convert.putU32(userId)
        return HexString.valueOf(convert.buffer(), "")
    }

    /**
     * mesh channel 生成方式
     */
    fun getMeshChannel(): Int {
        val user = OperationGlobal.user
        // Gives 1..15 for a non-negative id, e.g. id 14 -> 15 and id 30 -> 1. A negative id keeps
        // its sign under %, so it can give 0 or less.
        return (user.id % 15 + 1).toInt()
    }

    fun getMeshChannel(userId: Long): Int {
        return (userId % 15 + 1).toInt()
    }

    fun getMeshAddress(): String {
        val mesh = getMeshID()
        val id = ByteArray(4)
        id[0] = Integer.parseInt(mesh.substring(0, 2), 16).toByte()
        id[1] = Integer.parseInt(mesh.substring(2, 4), 16).toByte()
        id[2] = Integer.parseInt(mesh.substring(4, 6), 16).toByte()
        id[3] = Integer.parseInt(mesh.substring(6, 8), 16).toByte()
        // Hex pairs 3, 2 and 1 go into the address in reverse order, and the fourth pair is never
        // used. Two user ids that differ only in that pair get the same address.
        return "10.${id[2].toInt() and 0xFF}.${id[1].toInt() and 0xFF}.${id[0].toInt() and 0xFF}"
    }

    fun getMeshAddress(userId: Long): String {
        val mesh = getMeshID(userId)
        val id = ByteArray(4)
        id[0] = Integer.parseInt(mesh.substring(0, 2), 16).toByte()
        id[1] = Integer.parseInt(mesh.substring(2, 4), 16).toByte()
        id[2] = Integer.parseInt(mesh.substring(4, 6), 16).toByte()
        id[3] = Integer.parseInt(mesh.substring(6, 8), 16).toByte()
        return "10.${id[2].toInt() and 0xFF}.${id[1].toInt() and 0xFF}.${id[0].toInt() and 0xFF}"
    }

    /**
     * 生成 Mesh IP
     */
    fun buildDeviceIP(deviceType: Int, deviceId: ByteArray): String {
        val crc = CRC.crc16(deviceId)
        // Only the low byte of deviceType is kept, so 1 and 257 give the same address.
        return "10.${deviceType and 0xFF}.${crc[0].toInt() and 0xFF}.${
            crc[1].toInt() and 0xFF
        }"
    }

    /**
     * 生成 Mesh IP
     */
    fun buildDeviceIP(deviceType: Int, deviceId: String?): String {
        // A null or empty id falls back to one fixed id, so every such device of one type gets the
        // same IP.
        val realId: String = if (deviceId.isNullOrEmpty()) {
            "FFFFFFFFFFFFFFFFFFFFFFFF"
        } else {
            deviceId
        }
        return buildDeviceIP(deviceType, HexString.toBytes(realId))
    }

    /**
     * 获取广播地址
     */
    fun getBroadcastAddress(): String {
        return "10.255.255.255"
    }

    /**
     * 获取配对用的 mesh id
     */
    fun getMeshIDPairing(): String {
        return "FFFFFFFF"
    }


}
