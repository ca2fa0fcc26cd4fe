package com.ralranix.agri.operation.session.protocol.emu

import com.ralranix.agri.operation.session.protocol.emu.model.Emulator
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID

/**
 * Control commands to the in-app emulator's drone (its flight controller answers them): set
 * position, reset, save (codes in fc.constant.EmuConstant).
 */
@CommandClass(FCCommandFactory::class)
interface EmuCommands {
    @CommandID(0x70)
    fun getEmulator(emulator: Emulator): FCCommand<Boolean>
}
