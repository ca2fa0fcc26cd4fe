/*
 * Creates an Update5ACommand for a called method, taking its data from the given bytes and its
 * commandId from the method's CommandID annotation.
 */
package com.ralranix.agri.operation.session.protocol.up5a

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandID

import java.lang.reflect.Method
import java.lang.reflect.Type

class Update5ACommandFactory : ICommandFactory {

    /**
     * The command id comes from the method's CommandID, the data from its arguments.
     */
    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        val command = Update5ACommand<Any>(returnType)
        // A null payload becomes an empty array, so getBuffer writes a zero length.
        command.data = data ?: ByteArray(0)
        parseMethodAnnotations(method, command)
        return command
    }


    private fun parseMethodAnnotations(method: Method, commandImpl: Update5ACommand<*>) {
        // Without a CommandID annotation, commandId stays 0.
        method.getAnnotation(CommandID::class.java)?.let { commandImpl.commandId = it.value }
    }
}
