package com.ralranix.agri.operation.session.protocol.wg.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * A WG1 gateway's (or its remote controller's) identity and radio state: 12-byte id, versions,
 * the XLink radio's addresses, channel and network type, GPS and USB charge states.
 */
public class WGDeviceInfoResult implements BufferDeserializable {
    public byte[] DeviceId = new byte[12];
    public long HardwareVersion;
    public long SoftwareVersion;
    public long ModuleRadioVersion;
    public long ModuleXfdtVersion;
    public long ModuleRadioLocalAddress;
    public long ModuleRadioDestinationAddress;
    public int ModuleRadioChannel;
    public int ModuleRadioNetWorkType;
    public int GpsStatus;
    public int UsbChargeStatus;
    /** Battery level in percent, when the gateway sends it. */
    public int battery;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        DeviceId = c.getBytes(12);
        HardwareVersion = c.getU32();
        SoftwareVersion = c.getU32();
        ModuleRadioVersion = c.getU32();
        ModuleXfdtVersion = c.getU32();
        ModuleRadioLocalAddress = c.getU32();
        ModuleRadioDestinationAddress = c.getU32();
        ModuleRadioChannel = c.getU8();
        ModuleRadioNetWorkType = c.getU8();
        GpsStatus = c.getU8();
        UsbChargeStatus = c.getU8();
        if (c.remaining() >= 1) battery = c.getU8();
    }

    @Override
    public String toString() {
        return "WGDeviceInfoResult(hw=" + HardwareVersion + ", sw=" + SoftwareVersion + ", channel=" + ModuleRadioChannel + ")";
    }
}
