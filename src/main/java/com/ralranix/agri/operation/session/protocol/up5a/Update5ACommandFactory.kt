package com.ralranix.agri.operation.session.protocol.up5a

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.rover.ICommandFactory

import java.lang.reflect.Method
import java.lang.reflect.Type

class Update5ACommandFactory : ICommandFactory {

    /**
     * Method and data are ignored, so commandId stays 0 and data stays empty unless they are set
     * later.
     */
    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        return Update5ACommand<Any>(returnType)
    }


    private fun parseMethodAnnotations(method: Method, commandImpl: Update5ACommand<*>) {
    }
}
