package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Which RTK corrections the drone takes (flags: radio, network or both), where its station comes
 * from (the portal or a fixed station) and that station's id.
 */
public class SetRTKConfigData implements BufferSerializable {
    public static final int FLAGS_RF = 1;
    public static final int FLAGS_NET = 2;
    public static final int FLAGS_ALL = 3;

    public static final int SOURCE_PORTAL = 0;
    public static final int SOURCE_FIXED = 1;

    public int flags;
    public int source;
    public int stationId;

    public SetRTKConfigData(int flags, int source, int stationId) {
        this.flags = flags;
        this.source = source;
        this.stationId = stationId;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(4).putU8(flags).putU8(source).putU16(stationId).buffer();
    }
}
