/*
 * Command codes sent to the emulator, one each for setting its position, resetting it and saving.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public interface EmuConstant {
    int COMMAND_SET_POSITION = 0x3001;
    int COMMAND_RESET = 0xF001;
    int COMMAND_SAVE = 0xF002;
}
