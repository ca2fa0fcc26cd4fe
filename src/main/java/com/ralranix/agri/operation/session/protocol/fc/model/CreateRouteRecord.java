/*
 * Serializes a route record as a 32-bit route id followed by a 32-byte custom block, 36 bytes in
 * all; the setters return this so calls can be chained.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class CreateRouteRecord implements BufferSerializable {

    private int routeId;
    private byte[] custom;

    public CreateRouteRecord(int routeId, byte[] custom) {
        this.routeId = routeId;
        this.custom = custom;
    }

    public CreateRouteRecord routeId(int routeId) {
        this.routeId = routeId;
        return this;
    }

    public CreateRouteRecord custom(byte[] custom) {
        this.custom = custom;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(36);
        converter.putU32(routeId);

        // custom is written only when it is exactly 32 bytes; otherwise bytes 4 to 35 are left
        // unwritten and the size stays 36.
        if (custom != null && custom.length == 32) {
            converter.putBytes(custom);
        }

        return converter.buffer();
    }
}
