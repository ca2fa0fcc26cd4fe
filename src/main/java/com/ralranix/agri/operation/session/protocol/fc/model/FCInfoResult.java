/*
 * Decodes the controller's identity answer into public fields, reading them in wire order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The controller's identity (command 1): product type, hardware and firmware versions and its
 * 12-byte id.
 */
public class FCInfoResult implements BufferDeserializable {
    public int ProductType;
    public long HardwareVersion;
    public long FirmwareVersion;
    public byte[] Id = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        ProductType = c.getU16();
        // Two bytes between the product type and the hardware version are skipped.
        c.skip(2);
        HardwareVersion = c.getU32();
        FirmwareVersion = c.getU32();
        // The id takes at most 12 bytes, and fewer if the answer is short; for example, 8 bytes
        // left gives an 8-byte id.
        Id = c.getBytes(Math.min(12, c.remaining()));
    }
}
