/*
 * Builds a dynamic proxy for an annotated command interface. Each call on the proxy picks a
 * command factory, works out the command's result type and serialises the arguments, then returns
 * whatever command the factory builds; nothing is sent here. A method's factory is looked up by
 * its return type among those registered on the Builder, falling back to the interface's
 * @CommandClass.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.U8
import com.ralranix.agri.operation.session.util.BufferBuilder
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type

/**
 * Turns an annotated command interface into an object whose methods build commands. The factory of
 * a method is the one registered for its command class, else the interface's @CommandClass.
 */
class ProtocolRetrofit private constructor(private val factories: Map<Class<*>, ICommandFactory>) {

    class Builder {
        private val factories = LinkedHashMap<Class<*>, ICommandFactory>()

        fun addCommandFactory(commandClass: Class<*>, factory: ICommandFactory): Builder {
            factories[commandClass] = factory
            return this
        }

        /**
         * Copies the map, so factories added to the Builder afterwards do not reach an instance
         * already built.
         */
        fun build(): ProtocolRetrofit = ProtocolRetrofit(LinkedHashMap(factories))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        val defaultFactory = service.getAnnotation(CommandClass::class.java)?.let {
            // Made once per create call through the no-argument constructor; newInstance throws if
            // the class has none.
            it.value.java.newInstance() as ICommandFactory
        }
        return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                // Object methods such as toString or hashCode run on this ProtocolRetrofit and are
                // not turned into commands.
                return@newProxyInstance method.invoke(this, *(args ?: arrayOf()))
            }
            val factory = findFactory(method) ?: defaultFactory
                ?: throw IllegalArgumentException("no command factory for ${method.name}")
            factory.getCommand(method, resultType(method), serialize(method, args))
        } as T
    }

    private fun findFactory(method: Method): ICommandFactory? {
        val raw = method.returnType
        factories[raw]?.let { return it }
        // Without an exact match, the first entry in registration order whose class is a supertype
        // of the return type wins, so a broad type registered earlier shadows a narrower one.
        return factories.entries.firstOrNull { it.key.isAssignableFrom(raw) }?.value
    }

    private fun resultType(method: Method): Type {
        val type = method.genericReturnType
        // FCCommand<XStationDSMTile> gives XStationDSMTile; a non-generic return type gives Any.
        return if (type is ParameterizedType) type.actualTypeArguments[0] else Any::class.java
    }

    companion object {
        /**
         * Arguments are written one after another: models by their own bytes, byte arrays as they
         * are, @U8 numbers as one byte, other numbers in their own width (little-endian).
         */
        fun serialize(method: Method, args: Array<out Any?>?): ByteArray? {
            // No arguments give null, not an empty array.
            if (args == null || args.isEmpty()) return null
            val builder = BufferBuilder()
            val annotations = method.parameterAnnotations
            for ((index, arg) in args.withIndex()) {
                val u8 = annotations[index].any { it is U8 }
                when (arg) {
                    // A null argument adds no bytes, so the next argument follows directly.
                    null -> {}
                    is BufferSerializable -> builder.putBytes(arg.buffer)
                    is ByteArray -> builder.putBytes(arg)
                    is Boolean -> builder.putU8(if (arg) 1 else 0)
                    is Byte -> builder.putU8(arg.toInt())
                    is Short -> builder.putU16(arg.toInt())
                    is Int -> if (u8) builder.putU8(arg) else builder.putS32(arg)
                    is Long -> if (u8) builder.putU8(arg.toInt()) else builder.putS64(arg)
                    is Float -> builder.putFloat(arg)
                    is Double -> builder.putDouble(arg)
                    else -> throw IllegalArgumentException("can not serialize ${arg.javaClass}")
                }
            }
            // For (@U8 a: Int, b: Int, c: Boolean) the result is 1 + 4 + 1 = 6 bytes.
            return builder.buffer()
        }
    }
}
