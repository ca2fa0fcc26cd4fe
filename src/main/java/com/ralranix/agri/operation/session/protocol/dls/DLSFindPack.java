package com.ralranix.agri.operation.session.protocol.dls;

import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * A device find frame on the mesh: prefix 'HS' (0x5348), kind (0 request, 1 answer), the device's
 * 4-byte mesh address, its device type, the length of its description, then the description
 * (versions and id, and per device type more; see DescriptionFactory).
 */
public class DLSFindPack implements IPack {
    public static final int PREFIX = DLSMessagePack.PREFIX_FIND;
    public static final int HEADER_SIZE = 12;

    private int kind;
    private byte[] ipAddress = new byte[4];
    private int deviceType;
    private byte[] description;

    @Override
    public byte[] getBuffer() {
        int length = description == null ? 0 : description.length;
        BufferConverter converter = new BufferConverter(HEADER_SIZE + length);
        converter.putU16(PREFIX);
        converter.putU16(kind);
        converter.putBytes(ipAddress, 0, Math.min(4, ipAddress.length));
        converter.position(8);
        converter.putU16(deviceType);
        converter.putU16(length);
        if (description != null) converter.putBytes(description);
        return converter.buffer();
    }

    /**
     * A frame shorter than the header, or of another prefix, leaves everything unset; a
     * description cut short is taken as far as it goes.
     */
    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null || buffer.length < HEADER_SIZE) return;
        BufferConverter converter = new BufferConverter(buffer);
        if (converter.getU16() != PREFIX) return;
        kind = converter.getU16();
        ipAddress = converter.getBytes(4);
        deviceType = converter.getU16();
        int length = Math.min(converter.getU16(), converter.remaining());
        description = length > 0 ? converter.getBytes(length) : null;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public byte[] getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(byte[] ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public byte[] getDescription() {
        return description;
    }

    public void setDescription(byte[] description) {
        this.description = description;
    }
}
