/*
 * Turns an annotated method into an FCCommand ready to send. getCommand fills in the return type,
 * the payload and the ToFrom value, then parseMethodAnnotations copies the method's CommandID,
 * Module and NoResponse annotations into that same command. Each call builds a new command, so
 * calls share no state.
 */
package com.ralranix.agri.operation.session.protocol.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.NoResponse
import com.ralranix.agri.operation.session.rover.annotations.ToFrom
import com.ralranix.agri.operation.session.util.TypeUtils

import java.lang.reflect.Method
import java.lang.reflect.Type

class RoverCommandFactory : ICommandFactory {
    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        val toFrom = method.getAnnotation(ToFrom::class.java)
        val command = FCCommand<Any>()
        command.returnType = returnType
        // A null payload becomes an empty array, so the command's data is never null.
        command.data = data ?: ByteArray(0)
        command.toFrom =
            if (toFrom != null) toFrom.value else command.toFrom
        parseMethodAnnotations(method, command)
        return command
    }

    private fun parseMethodAnnotations(method: Method, command: FCCommand<*>) {
        val annotationInfo = StringBuilder()
        val annotations = method.annotations
        TypeUtils.checkNotNull(annotations, "方法必须要有注解")
        // Each recognized annotation sets a different field, so their order does not matter.
        // Annotations of other types fall through the when and are ignored, and a missing
        // CommandID or Module leaves FCCommand's own value in place.
        for (annotation in annotations) {
            when (annotation) {
                is CommandID -> {
                    command.id = annotation.value
                    annotationInfo.append("CommandID: ")
                    annotationInfo.append(annotation.value)
                    annotationInfo.append(", ")
                }

                is Module -> {
                    command.moduleType = annotation.value
                    annotationInfo.append("Module: ")
                    annotationInfo.append(annotation.value)
                    annotationInfo.append(", ")
                }

                is NoResponse -> {
                    command.setNoResponse(true)
                    annotationInfo.append("NoResponse: ")
                    annotationInfo.append("true")
                }
            }
        }
    }
}
