/*
 * Gives an implementation of an annotated XRTK command interface: create hands the interface to a
 * ProtocolRetrofit set up with this factory for XRTKCommand. The factory builds each command from
 * the called method's CommandID and the data bytes it is given.
 */
package com.ralranix.agri.operation.session.protocol.xrtk

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.session.XRTKCommand
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Builds the XRTK command interface (XRTKProtocol): each method gives an XRTKCommand with the
 * method's CommandID and its serialised arguments as data.
 */
class XRTKProtocolRetrofit {
    /**
     * Registers the factory under XRTKCommand.
     */
    private val retrofit = ProtocolRetrofit.Builder()
        .addCommandFactory(XRTKCommand::class.java, Factory())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    private class Factory : ICommandFactory {
        override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> =
            XRTKCommand<Any>(returnType).apply {
                // A method without CommandID fails with IllegalArgumentException, so no command is
                // made without an id.
                id = method.getAnnotation(CommandID::class.java)?.value
                    ?: throw IllegalArgumentException("${method.name} has no CommandID")
                // Null data becomes an empty array.
                this.data = data ?: ByteArray(0)
            }
    }
}
