/*
 * Builds remote-controller commands from a reflected interface method. An anonymous RCCommand
 * reports the method's return type and gets the data, empty when null. Its CMD comes from the
 * CommandID annotation, and every other annotation is ignored.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type

class RCCommandFactory : ICommandFactory {
    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        // Command bound to the return type of the interface method
        val command = object : RCCommand<Any>(returnType) {
            override fun getReturnType(): Type = returnType
        }
        return command.apply {
            this.data = data ?: ByteArray(0)
            parseMethodAnnotations(method, this)
        }
    }

    private fun parseMethodAnnotations(method: Method, command: RCCommand<*>) {
        val annotations = method.annotations.apply {
            TypeUtils.checkNotNull(this, "方法必须要有注解")
        }
        val sb = StringBuilder()
        for (annotation in annotations) {
            if (annotation is CommandID) {
                // The annotation value is converted with toInt() because CMD is an Int. When there
                // is no CommandID, CMD keeps its initial value.
                command.CMD = annotation.value.toInt()
                sb.append("CommandID").append(": ").append(annotation.value).append(", ")
            }
        }
    }
}
