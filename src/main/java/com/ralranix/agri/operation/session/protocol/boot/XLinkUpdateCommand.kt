/*
 * Frames a boot-loader command as command id byte, type byte, then payload, and reads a reply by
 * the return type given at construction; setBuffer mirrors getBuffer for frames of two bytes or
 * more.
 */
package com.ralranix.agri.operation.session.protocol.boot

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import java.lang.reflect.Type

/**
 * A boot-loader command sent over XLink: command id, type, then the payload. The reply is read by
 * the method's return type (Boolean from the first byte, or a BufferDeserializable).
 */
open class XLinkUpdateCommand<RESULT>(private val returnType: Type) : ICommand<RESULT>, IPack {
    var commandId = 0
    var payload: ByteArray = ByteArray(0)
    var isJustWait = false
    var isNoResponse = false
    private var type = 0

    open fun getReturnType(): Type = returnType

    fun setType(type: Int) {
        this.type = type
    }

    fun getType(): Int = type

    /**
     * Only the low byte of commandId and of type goes out; for example commandId 0xF2, type 3 and
     * a 4-byte pack give six bytes: F2, 03, then the pack.
     */
    override fun getBuffer(): ByteArray = byteArrayOf(commandId.toByte(), type.toByte()) + payload

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 2) return
        commandId = buffer[0].toInt() and 0xFF
        type = buffer[1].toInt() and 0xFF
        payload = buffer.copyOfRange(2, buffer.size)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResult(buffer: ByteArray?): RESULT? {
        // A parameterized return type is not a Class, so the result is null for it.
        val clazz = getReturnType() as? Class<*> ?: return null
        return when {
            // Boolean is true only when the first reply byte is 1; a null or empty reply gives
            // false.
            clazz == Boolean::class.java || clazz == Boolean::class.javaObjectType ->
                (buffer != null && buffer.isNotEmpty() && buffer[0].toInt() == 1) as RESULT
            BufferDeserializable::class.java.isAssignableFrom(clazz) ->
                (clazz.getDeclaredConstructor().newInstance() as BufferDeserializable).also {
                    if (buffer != null) it.setBuffer(buffer)
                } as RESULT
            else -> null
        }
    }
}
