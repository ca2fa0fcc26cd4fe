/*
 * Declares the update command set; the CommandID on each method is what Update5ACommandFactory
 * reads into commandId, and each value fits the single id byte of the frame.
 */
package com.ralranix.agri.operation.session.protocol.up5a

import com.ralranix.agri.operation.session.protocol.boot.model.F1
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.rover.annotations.CommandID

interface Update5ACommands {

    @CommandID(0xF0)
    fun requestUpdate(): Update5ACommand<Boolean>

    @CommandID(0xF1)
    fun setFileSize(params: UpdateInfo.Param): Update5ACommand<F1.Result>

    @CommandID(0xF2)
    fun sendData(params: UpdatePackage.Param): Update5ACommand<Boolean>

    /**
     * Shares 0xF2 with sendData, so the id byte alone does not tell the two apart.
     */
    @CommandID(0xF2)
    fun sendDataNoResponse(params: UpdatePackage.Param): Update5ACommand<Boolean>

    @CommandID(0xF3)
    fun waitF3(): Update5ACommand<Boolean>

    /**
     * Same id as waitF3.
     */
    @CommandID(0xF3)
    fun stopRcUpgrade(): Update5ACommand<Boolean>
}
