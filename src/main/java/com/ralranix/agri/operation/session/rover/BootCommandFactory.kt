/*
 * Builds boot-protocol update commands from a reflected interface method. getCommand wraps the
 * method's return type in an anonymous XLinkUpdateCommand and sets its payload.
 * parseMethodAnnotations then copies the CommandID, JustWait, NoResponse and RcType annotations
 * onto that same command.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.boot.XLinkUpdateCommand
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.JustWait
import com.ralranix.agri.operation.session.rover.annotations.NoResponse
import com.ralranix.agri.operation.session.rover.annotations.RcType
import com.ralranix.agri.operation.session.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * 根据注解的 command 工厂
 */
class BootCommandFactory : ICommandFactory {
    /**
     * A null data argument becomes an empty payload, so the returned command never carries a null
     * payload.
     */
    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        // Command bound to the return type of the interface method
        val command = object : XLinkUpdateCommand<Any>(returnType) {
            override fun getReturnType(): Type = returnType
        }
        return command
            .apply {
                payload = data ?: ByteArray(0)
                parseMethodAnnotations(method, this)
            }
    }

    /**
     * Each matching annotation sets one field, and annotations are visited in the order reflection
     * returns them. Any other annotation type matches no branch and is skipped. A method with none
     * of the four keeps the command's defaults.
     */
    private fun parseMethodAnnotations(method: Method, command: XLinkUpdateCommand<*>) {
        val stringBuilder = StringBuilder()
        val annotations = method.annotations
        TypeUtils.checkNotNull(annotations, "方法必须要有注解")
        for (methodAnnotation in annotations) {
            when (methodAnnotation) {
                is CommandID -> {
                    command.commandId = methodAnnotation.value
                    stringBuilder.append("CommandID").append(": ").append(methodAnnotation.value).append(", ")
                }
                is JustWait -> {
                    command.isJustWait = true
                    stringBuilder.append("justWait").append(": ").append(true).append(", ")
                }
                is NoResponse -> {
                    command.isNoResponse = true
                    stringBuilder.append("noResponse").append(": ").append(true).append(", ")
                }
                is RcType -> {
                    // RcType goes through setType instead of a property, unlike the other three
                    // annotations.
                    command.setType(methodAnnotation.value)
                    stringBuilder.append("type").append(": ").append(methodAnnotation.value).append(", ")
                }
            }
        }
    }
}
