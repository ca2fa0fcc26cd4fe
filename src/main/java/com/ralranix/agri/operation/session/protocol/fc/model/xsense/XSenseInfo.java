/*
 * Reads the obstacle sensor's switch states, error code and boot version from one reply. getBuffer
 * returns an empty array, so a request for this data carries no payload.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The obstacle sensor's switches and versions.
 */
public class XSenseInfo implements BufferSerializable, BufferDeserializable {
    public int OaOpenStatus;
    public int Light_PWM;
    public int FanOpenStatus;
    public int SensitivityMode;
    public int ErrorCode;
    public long BootVersion;

    @Override
    public byte[] getBuffer() {
        return new byte[0];
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        OaOpenStatus = c.getU8();
        Light_PWM = c.getU8();
        FanOpenStatus = c.getU8();
        SensitivityMode = c.getU8();
        ErrorCode = c.getU16();
        // The two bytes after ErrorCode are skipped, so BootVersion starts at offset 8.
        c.skip(2);
        BootVersion = c.getU32();
    }
}
