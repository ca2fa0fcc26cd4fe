package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the drone's module list (command 16): page index, page count, then per module its
 * type, index, port, status, hardware and firmware versions and 12-byte id.
 */
public class ModulesResult implements BufferDeserializable {
    public int pageIndex;
    public int pageCount;
    public List<Module> modules = new ArrayList<>();

    public static class Module {
        public int type;
        public int index;
        public int port;
        public int status;
        public long hardwareVersion;
        public long firmwareVersion;
        public byte[] id = new byte[12];
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        pageIndex = c.getU8();
        pageCount = c.getU8();
        modules = new ArrayList<>();
        while (c.remaining() >= 24) {
            Module m = new Module();
            m.type = c.getU8();
            m.index = c.getU8();
            m.port = c.getS8();
            m.status = c.getU8();
            m.hardwareVersion = c.getU32();
            m.firmwareVersion = c.getU32();
            m.id = c.getBytes(12);
            modules.add(m);
        }
    }
}
