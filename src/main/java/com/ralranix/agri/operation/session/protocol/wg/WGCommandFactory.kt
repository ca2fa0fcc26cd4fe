/*
 * Builds a WGCommand for a called method, with data from the given bytes and CMD from the method's
 * CommandID annotation.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.util.TypeUtils

import java.lang.reflect.Method
import java.lang.reflect.Type

class WGCommandFactory : ICommandFactory {

    override fun getCommand(method: Method, returnType: Type, data: ByteArray?): ICommand<*> {
        // The object expression makes a one-off anonymous subclass of the open WGCommand on each
        // call.
        val rcCommand = object : WGCommand<Any>(returnType) {}
        if (data == null) {
            // A null payload is stored as an empty array, so data is never null.
            rcCommand.data = ByteArray(0)
        } else {
            rcCommand.data = data
        }

        // 解析方法上面的注解
        parseMethodAnnotations(method, rcCommand)

        return rcCommand
    }

    private fun parseMethodAnnotations(method: Method, rcCommand: WGCommand<*>) {
        //查看注解信息
        val sb = StringBuilder()
        val annotations = method.annotations
        TypeUtils.checkNotNull(annotations, "方法必须要有注解")
        // Every annotation on the method is scanned; when none is a CommandID, CMD stays 0.
        for (annotation in annotations) {
            when (annotation) {
                is CommandID -> {
                    //id值是在这里获取的
                    rcCommand.CMD = annotation.value
                    sb.append("CommandID: ").append(annotation.value).append(", ")
                }
            }
        }
    }
}
