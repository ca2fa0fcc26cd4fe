/*
 * sendAuth wraps an IotAuth in a new IotAuthCommand.
 */
package com.ralranix.agri.operation.session.protocol.iot

import com.ralranix.agri.operation.session.link.iot.model.IotAuth

object IotCommands {
    @JvmStatic
    fun sendAuth(auth: IotAuth): IotAuthCommand = IotAuthCommand(auth)
}
