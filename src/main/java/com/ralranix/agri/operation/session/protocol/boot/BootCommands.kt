package com.ralranix.agri.operation.session.protocol.boot

import com.ralranix.agri.operation.session.protocol.boot.model.F1
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.rover.BootCommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.U8

/**
 * The boot loader's firmware commands of a device module (the module is the command's type): ask
 * for the update, give the file size and pack count, send the packs by index, then finish with the
 * file's CRC-32, which the module checks against what it received. Each is answered with 1 when
 * accepted.
 */
@CommandClass(BootCommandFactory::class)
interface BootCommands {
    @CommandID(0xF0)
    fun requestUpdate(@U8 version: Int): XLinkUpdateCommand<Boolean>

    @CommandID(0xF1)
    fun setFileInfo(info: UpdateInfo.Param): XLinkUpdateCommand<F1.Result>

    @CommandID(0xF2)
    fun sendPack(index: Int, pack: UpdatePackage.Param): XLinkUpdateCommand<Boolean>

    @CommandID(0xF3)
    fun finish(crc32: Int): XLinkUpdateCommand<Boolean>
}
