package com.ralranix.agri.operation.session.exception

import com.ralranix.agri.operation.session.core.ICommand

/**
 * A command could not be carried out: the link failed or the wait was broken off.
 */
open class CommandException : Exception {
    var command: ICommand<*>? = null

    constructor(message: String?) : super(message)
    constructor(command: ICommand<*>?, cause: Throwable?) : super("$command: ${cause?.message}", cause) {
        this.command = command
    }
    constructor(message: String?, command: ICommand<*>?, cause: Throwable?) : super(message, cause) {
        this.command = command
    }
}
