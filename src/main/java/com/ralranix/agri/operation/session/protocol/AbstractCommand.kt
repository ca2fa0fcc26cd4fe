package com.ralranix.agri.operation.session.protocol

import com.ralranix.agri.operation.session.core.ICommand
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Decodes a reply by the command's result type: Boolean is true when the first byte is 1, a byte
 * array is the reply itself, a BufferDeserializable is created and reads the reply.
 */
abstract class AbstractCommand<RESULT> : ICommand<RESULT> {
    var returnType: Type? = null

    @Suppress("UNCHECKED_CAST")
    override fun onResult(buffer: ByteArray?): RESULT? {
        val type = returnType
        val clazz = when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as? Class<*>
            else -> null
        } ?: return null
        return when {
            clazz == Boolean::class.javaPrimitiveType || clazz == Boolean::class.javaObjectType ->
                (buffer != null && buffer.isNotEmpty() && buffer[0].toInt() == 1) as RESULT
            clazz == ByteArray::class.java -> buffer as RESULT?
            BufferDeserializable::class.java.isAssignableFrom(clazz) -> {
                val constructor = clazz.getDeclaredConstructor()
                constructor.isAccessible = true
                val instance = constructor.newInstance() as BufferDeserializable
                if (buffer != null) instance.setBuffer(buffer)
                instance as RESULT
            }
            else -> null
        }
    }
}
