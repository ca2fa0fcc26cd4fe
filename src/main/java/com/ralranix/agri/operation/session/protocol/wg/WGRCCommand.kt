/*
 * Stores a command id and payload and turns a reply buffer into the result type given at
 * construction. WGRCommandFactory fills CMD and data, while onResult uses only returnType and the
 * buffer. It has no buffer packing of its own.
 */
package com.ralranix.agri.operation.session.protocol.wg

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class WGRCCommand<RESULT>(private val returnType: Type) : ICommand<RESULT> {
    var CMD = 0
    var data: ByteArray = ByteArray(0)

    /**
     * newInstance can throw InstantiationException, which passes out of onResult; only
     * IllegalAccessException is caught and mapped to null.
     */
    @Throws(InstantiationException::class)
    override fun onResult(buffer: ByteArray?): RESULT? {
        when (returnType) {
            is Class<*> -> {
                return when (returnType) {
                    // Example: {1} decodes to true; {0}, {2}, an empty array or null all decode to
                    // false.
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
