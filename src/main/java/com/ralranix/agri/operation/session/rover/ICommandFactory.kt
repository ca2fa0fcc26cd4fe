package com.ralranix.agri.operation.session.rover

import com.ralranix.agri.operation.session.core.ICommand
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Builds the command of one interface method; returnType is the method's result type (the type
 * argument of its command type) and data the serialised arguments.
 */
interface ICommandFactory {
    fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*>
}
