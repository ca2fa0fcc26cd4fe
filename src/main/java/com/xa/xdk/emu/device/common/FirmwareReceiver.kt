package com.xa.xdk.emu.device.common

import com.ralranix.agri.operation.session.util.BufferConverter
import java.io.ByteArrayOutputStream
import java.util.zip.CRC32

/**
 * The boot loader of an emulated device. It takes a firmware file for one of its modules (the
 * command's type) with the boot commands: 0xF0 request, 0xF1 size and pack count, 0xF2 packs by
 * index, 0xF3 finish with the file's CRC-32. Each command is answered with one byte, 1 when
 * accepted. A finished file whose size and CRC-32 match is kept as that module's firmware.
 */
class FirmwareReceiver {

    /**
     * The firmware each module was given, by module type.
     */
    val firmware = HashMap<Int, ByteArray>()

    private var type = -1
    private var totalSize = 0L
    private var packNum = 0
    private var nextIndex = 0
    private val received = ByteArrayOutputStream()

    fun isCommand(payload: ByteArray): Boolean {
        return payload.size >= 2 && (payload[0].toInt() and 0xFF) in CMD_REQUEST..CMD_FINISH
    }

    @Synchronized
    fun onCommand(payload: ByteArray): ByteArray {
        val command = payload[0].toInt() and 0xFF
        val module = payload[1].toInt() and 0xFF
        val data = BufferConverter(payload.copyOfRange(2, payload.size))
        val accepted = when (command) {
            CMD_REQUEST -> {
                type = module
                totalSize = 0
                packNum = 0
                nextIndex = 0
                received.reset()
                true
            }
            CMD_INFO -> {
                if (module != type || data.remaining() < 8) {
                    false
                } else {
                    totalSize = data.u32
                    packNum = data.u32.toInt()
                    totalSize > 0 && packNum > 0
                }
            }
            CMD_PACK -> {
                val index = if (data.remaining() >= 4) data.s32 else -1
                when {
                    module != type || index < 0 -> false
                    // A repeated pack (its answer was lost) is accepted again without being kept.
                    index < nextIndex -> true
                    index == nextIndex && index < packNum -> {
                        received.write(data.getBytes(data.remaining()))
                        nextIndex++
                        true
                    }
                    else -> false
                }
            }
            else -> {
                val bytes = received.toByteArray()
                val crc = CRC32().apply { update(bytes) }.value.toInt()
                val ok = module == type && nextIndex == packNum && bytes.size.toLong() == totalSize &&
                        data.remaining() >= 4 && data.s32 == crc
                if (ok) {
                    firmware[module] = bytes
                }
                type = -1
                ok
            }
        }
        return byteArrayOf(if (accepted) 1 else 0)
    }

    companion object {
        const val CMD_REQUEST = 0xF0
        const val CMD_INFO = 0xF1
        const val CMD_PACK = 0xF2
        const val CMD_FINISH = 0xF3
    }
}
