package com.ralranix.agri.operation.session.exception

import com.ralranix.agri.operation.session.core.ICommand

/**
 * No reply came to a command within its timeout and retries.
 */
class CommandTimeoutException(val command: ICommand<*>?) : Exception("timeout: $command")
