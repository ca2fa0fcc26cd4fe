/*
 * Builds and parses frames that start with PREFIX and decodes a reply payload into the caller's
 * result type. A factory sets commandId and data, then getBuffer writes them with a length field
 * and a trailing sum byte. setBuffer reads a received frame back into the same mutable fields.
 * onResult depends only on returnType and the buffer it is given.
 */
package com.ralranix.agri.operation.session.protocol.up5a

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class Update5ACommand<RESULT>(val returnType: Type) : ICommand<RESULT>, IPack {
    //command information
    val PREFIX = 0x5A

    var from = 0x00
    var to = 0x28
    var type = 0x00
    var commandId = 0
    //data
    var data: ByteArray = ByteArray(0)

    override fun onResult(buffer: ByteArray?): RESULT? {
        when (returnType) {
            is Class<*> -> {
                return when (returnType) {
                    // True only when the first byte is exactly 1; a null or empty buffer gives
                    // false, never null.
                    Boolean::class.java, Boolean::class.javaObjectType -> ((buffer != null && buffer.isNotEmpty()) && (buffer[0].toInt() == 1)) as RESULT
                    else -> {
                        // genericInterfaces lists only the interfaces the class declares itself,
                        // so a type that inherits BufferDeserializable from a superclass falls
                        // through to the null branch.
                        val clazz = returnType.genericInterfaces
                        if (clazz.contains(BufferDeserializable::class.java)) {
                            try {
                                // newInstance needs an accessible no-argument constructor; with a
                                // null buffer the new object is returned without setBuffer being
                                // called.
                                val clz = returnType.newInstance() as BufferDeserializable
                                if (buffer != null) {
                                    clz.setBuffer(buffer)
                                }
                                clz as RESULT
                            } catch (e: InstantiationException) {
                                e.printStackTrace()
                                null
                            } catch (e: IllegalAccessException) {
                                e.printStackTrace()
                                null
                            }
                        } else null
                    }
                }
            }
            is ParameterizedType -> {
                Log.w("debug", returnType.toString())
            }
            else -> {

            }
        }
        return null
    }

    /**
     * The frame: PREFIX, from, to, type, command id, the data length (u16, low byte first), the
     * data, then the low byte of the sum of every byte after the prefix.
     */
    override fun getBuffer(): ByteArray {
        val buffer = ByteArray(8 + data.size)
        buffer[0] = PREFIX.toByte()
        buffer[1] = from.toByte()
        buffer[2] = to.toByte()
        buffer[3] = type.toByte()
        buffer[4] = commandId.toByte()
        buffer[5] = data.size.toByte()
        buffer[6] = (data.size shr 8).toByte()
        System.arraycopy(data, 0, buffer, 7, data.size)
        var sum = 0
        // Example: from 0, to 0x28, type 0, id 0xF0 and data {1, 2} add up to 285, so the last
        // byte is 0x1D.
        for (i in 1 until buffer.size - 1) sum += buffer[i].toInt() and 0xFF
        buffer[buffer.size - 1] = sum.toByte()
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        // Frames shorter than the eight fixed bytes, or with another first byte, are ignored and
        // leave every field as it was.
        if (buffer.size < 8 || (buffer[0].toInt() and 0xFF) != PREFIX) return
        from = buffer[1].toInt() and 0xFF
        to = buffer[2].toInt() and 0xFF
        type = buffer[3].toInt() and 0xFF
        commandId = buffer[4].toInt() and 0xFF
        val length = (buffer[5].toInt() and 0xFF) or ((buffer[6].toInt() and 0xFF) shl 8)
        // The end index stops before the final byte and never runs past the array, so a length
        // field larger than the frame gives shorter data; e.g. a 10-byte frame claiming 5 bytes
        // gives min(12, 9) = 9, so 2 data bytes.
        data = buffer.copyOfRange(7, minOf(7 + length, buffer.size - 1))
    }

    override fun toString(): String {
        return "BootCommand(commandId=$commandId)"
    }
}
