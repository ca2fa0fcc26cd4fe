package com.ralranix.agri.operation.session.protocol.up5a

import android.util.Log

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class Update5ACommand<RESULT>(val returnType: Type) : ICommand<RESULT> {
    //command information
    val PREFIX = 0x5A

    var from = 0x00
    var to = 0x28
    var type = 0x00
    var commandId = 0
    //data
    var data: ByteArray = ByteArray(0)

    /**
     * Booleans come from the first byte; classes that directly implement BufferDeserializable are
     * built and filled from the buffer; any other type returns null.
     */
    override fun onResult(buffer: ByteArray?): RESULT? {
        when (returnType) {
            is Class<*> -> {
                return when (returnType) {
                    // A null or empty buffer reads as false, and so does any first byte other than
                    // 1.
                    Boolean::class.java, Boolean::class.javaObjectType -> ((buffer != null && buffer.isNotEmpty()) && (buffer[0].toInt() == 1)) as RESULT
                    else -> {
                        // genericInterfaces lists only the interfaces this class declares itself,
                        // so BufferDeserializable inherited through a superclass is not matched
                        // and the result is null.
                        val clazz = returnType.genericInterfaces
                        if (clazz.contains(BufferDeserializable::class.java)) {
                            try {
                                val clz = returnType.newInstance() as BufferDeserializable
                                // With a null buffer the instance is still returned, in its
                                // default state.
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
                // Parameterized return types are only logged, so the result is null.
                Log.w("debug", returnType.toString())
            }
            else -> {

            }
        }
        return null
    }

    override fun toString(): String {
        return "BootCommand(commandId=$commandId)"
    }
}
