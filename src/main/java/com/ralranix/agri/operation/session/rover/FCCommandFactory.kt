/*
 * Builds flight-controller commands from a reflected interface method. getCommand creates an
 * FCCommand and sets its return type, its data (empty when null) and its direction from a ToFrom
 * annotation. It then copies CommandID, Module and NoResponse through parseMethodAnnotations.
 */
package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.NoResponse
import com.ralranix.agri.operation.session.rover.annotations.ToFrom
import com.ralranix.agri.operation.session.util.TypeUtils
import java.lang.reflect.Method
import java.lang.reflect.Type

class FCCommandFactory : ICommandFactory {
    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        // getAnnotation returns null when the method has no ToFrom annotation.
        val toFrom = method.getAnnotation(ToFrom::class.java)

        return FCCommand<Any>().apply {
            this.returnType = returnType
            this.data = data ?: ByteArray(0)
            // Without ToFrom, the direction FCCommand was constructed with is kept.
            this.toFrom = toFrom?.value ?: this.toFrom
            parseMethodAnnotations(method, this)
        }
    }

    private fun parseMethodAnnotations(method: Method, command: FCCommand<*>) {
        val sb = StringBuilder()
        val annotations = method.annotations
        TypeUtils.checkNotNull(annotations, "方法必须要有注解")
        // ToFrom, already handled above, and any other annotation match no branch here and are
        // skipped.
        for (annotation in annotations) {
            when (annotation) {
                is CommandID -> {
                    command.id = annotation.value
                    sb.append("CommandID").append(": ").append(annotation.value).append(", ")
                }
                is Module -> {
                    command.moduleType = annotation.value
                    sb.append("Module").append(": ").append(annotation.value).append(", ")
                }
                is NoResponse -> {
                    command.setNoResponse(true)
                    sb.append("NoResponse").append(": ").append(true)
                }
            }
        }
    }

}
