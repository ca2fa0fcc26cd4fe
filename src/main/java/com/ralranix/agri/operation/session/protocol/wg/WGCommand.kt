/*
 * Holds a command id and payload and decodes a reply buffer into the requested result type. The
 * factory sets CMD and data, but onResult reads neither and depends only on returnType and the
 * buffer. Unlike Update5ACommand, it does not implement IPack.
 */
package com.ralranix.agri.operation.session.protocol.wg

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class WGCommand<RESULT>(private val returnType: Type) : ICommand<RESULT> {
    var CMD = 0
    var data: ByteArray = ByteArray(0)

    /**
     * An InstantiationException from newInstance is not caught here and reaches the caller; an
     * IllegalAccessException is printed and gives null.
     */
    @Throws(InstantiationException::class)
    override fun onResult(buffer: ByteArray?): RESULT? {
        when (returnType) {
            is Class<*> -> {
                return when (returnType) {
                    // Example: buffer {1, 0} gives true, while {2} or an empty buffer gives false.
                    Boolean::class.java, Boolean::class.javaObjectType -> ((buffer != null && buffer.isNotEmpty()) && (buffer[0].toInt() == 1)) as RESULT
                    else -> {
                        val clazz = returnType.genericInterfaces
                        if (clazz.contains(BufferDeserializable::class.java)) {
                            try {
                                val clz = returnType.newInstance() as BufferDeserializable
                                if (buffer != null) {
                                    clz.setBuffer(buffer)
                                }
                                clz as RESULT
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

    override fun toString(): String {
        return "RCCommand(id=$CMD)"
    }
}
