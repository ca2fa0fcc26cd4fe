/*
 * Models a flight-control command as two header bytes plus data: cmd is id with bit 0x80 set when
 * no response is wanted, and toFrom is moduleType * 8 + moduleIndex. The setters for id,
 * moduleType and moduleIndex clamp negatives to 0 and recompute these bytes. setBuffer overwrites
 * cmd, toFrom and data directly and leaves id and the module fields untouched.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.AbstractCommand
import com.ralranix.agri.operation.session.util.HexString
import kotlin.math.max

/**
 * 飞控命令
 *
 */
open class FCCommand<RESULT>() : AbstractCommand<RESULT>(), IPack {
    var id /* 命令编号 */: Int = 0
        set(value) {
            field = max(value, 0)
            // noResponse is read here, so call setNoResponse before setting id; id 23 gives cmd
            // 23, or 0x97 when no response is wanted.
            cmd = field or if (noResponse) 0x80 else 0
        }
    private var noResponse /* 是否需要响应 true:无响应 false:需要响应 */: Boolean = false
    var data: ByteArray = byteArrayOf()
    var dlsTimeout: Int = 0
    var moduleType: Int = 1
        set(value) {
            field = max(value, 0)
            // moduleType 3 with moduleIndex 1 gives toFrom 25; only the low 8 bits are sent.
            toFrom = (field shl 3) + moduleIndex
        }
    var moduleIndex: Int = 1
        set(value) {
            field = max(value, 0)
            toFrom = (moduleType shl 3) + field
        }
    var cmd: Int = 0
    var toFrom: Int = 0

    init {
        cmd = (if (noResponse) 0x80 else 0) or id
        toFrom = (moduleType shl 3) + moduleIndex
    }

    fun isNoResponse(): Boolean = noResponse

    fun setNoResponse(value: Boolean): FCCommand<RESULT> {
        this.noResponse = value
        return this
    }

    override fun getBuffer(): ByteArray {
            val size = data.size
            var ret = ByteArray(size + 2)
            ret[0] = (cmd and 0xff).toByte()
            ret[1] = (toFrom and 0xff).toByte()
            if (size > 0) {
                System.arraycopy(data, 0, ret, 2, size)
            }
            return ret
        }

    override fun setBuffer(buffer: ByteArray) {
            if (buffer.size < 2) {
                throw RuntimeException("buffer size < 2")
            }
            parse(buffer, 0, buffer.size)
        }

    private fun parse(buffer: ByteArray, offset: Int, length: Int) {
        // setBuffer passes offset 0 and the whole length, so data is every byte after the first
        // two, and it is empty for a 2-byte buffer.
        val dataLen = length - 2
        cmd = buffer[offset].toInt() and 0xff
        toFrom = buffer[offset + 1].toInt() and 0xff
        data = ByteArray(dataLen)
        if (dataLen > 0) {
            System.arraycopy(buffer, 2, data, 0, dataLen)
        }
    }

    override fun toString(): String {
        return "Command(errorCode=" + HexString.valueOf(cmd, false) +
                HexString.valueOf(toFrom, false) + ")"
    }

    companion object {
        fun from(buffer: ByteArray): FCCommand<*> {
            val command = FCCommand<Any>()
            command.buffer = buffer
            return command
        }
    }
}
