/*
 * Describes a remote-controller command as a numeric CMD plus payload bytes, and turns the reply
 * bytes back into a result of the Type passed to the constructor. onResult chooses the decoding
 * from that Type: a Boolean reply, a class implementing BufferDeserializable, or nothing. The
 * companion builds ready-made commands that each expect a RawBuffer reply.
 */
package com.ralranix.agri.operation.session.protocol.rc

import android.util.Log
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.util.HexString
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class RCCommand<RESULT>(private val returnType: Type) : ICommand<RESULT> {

    private var commandId: Int = 0

    var CMD: Int
        set(value) {
            commandId = value
        }
        get() = commandId

    var data: ByteArray = byteArrayOf()

    open fun getReturnType(): Type = returnType

    override fun onResult(buffer: ByteArray?): RESULT? {
        // Only a plain Class is decoded; a ParameterizedType is logged and, like any other Type,
        // yields null.
        when (returnType) {
            is Class<*> -> {
                if (returnType == Boolean::class.javaPrimitiveType || returnType == Boolean::class.javaObjectType) {
                    // True only when the first byte is 0x01; a null or empty reply gives false.
                    val result = buffer?.run {
                        if (size > 0) {
                            this[0] == 0x01.toByte()
                        } else false
                    } ?: false
                    return result as RESULT
                } else {
                    val interfaces = returnType.genericInterfaces
                    // genericInterfaces lists only the interfaces the class declares itself, so a
                    // class that inherits BufferDeserializable from a superclass counts as not
                    // decodable and returns null.
                    if (!interfaces.contains(BufferDeserializable::class.java)) {
                        return null
                    } else {
                        try {
                            // Needs an accessible no-argument constructor; if creation throws, the
                            // trace is printed and the method falls through to null. A null buffer
                            // still returns the instance with its default field values.
                            val instance = returnType.newInstance() as BufferDeserializable
                            buffer?.let { instance.setBuffer(it) }
                            return instance as RESULT
                        } catch (e: InstantiationException) {
                            e.printStackTrace()
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            is ParameterizedType -> {
                Log.w("debug", "" + returnType)
            }
        }
        return null
    }

    override fun toString(): String {
        return "Command(errorCode=${HexString.valueOf(CMD, false)})"
    }


    companion object {
        fun getXLinkStatus(): RCCommand<RawBuffer> {
            return object : RCCommand<RawBuffer>(RawBuffer::class.java) {}.apply {
                CMD = 17
                data = byteArrayOf(2)
            }
        }

        fun sendHeartPack(): RCCommand<RawBuffer> {
            return object : RCCommand<RawBuffer>(RawBuffer::class.java) {}.apply {
                CMD = 22
                data = byteArrayOf(0x01)
            }
        }

        fun getRCStatus(): RCCommand<RawBuffer> {
            return object : RCCommand<RawBuffer>(RawBuffer::class.java) {}.apply {
                CMD = 32
            }
        }
    }

}
