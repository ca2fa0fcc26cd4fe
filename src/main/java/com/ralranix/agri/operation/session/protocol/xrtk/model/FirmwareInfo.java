package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The firmware about to be sent (command 241): which part of the device it is for, its packed
 * version, size in bytes and CRC-32.
 */
public class FirmwareInfo implements BufferSerializable {
    public int type;
    public long version;
    public long size;
    public long crc;

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(13).putU8(type).putU32(version).putU32(size).putU32(crc).buffer();
    }
}
