package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The obstacle sensor's summary: version, whether an obstacle is seen, its distance (0.1 m),
 * the device state and temperature.
 */
public class SlamDataResult implements BufferDeserializable {
    public int OAVersion;
    public int ObstacleFlag;
    public int DeviceStatus;
    public int Temperature;
    public int ObstacleDistance;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        OAVersion = c.getU8();
        ObstacleFlag = c.getU8();
        DeviceStatus = c.getU8();
        Temperature = c.getS8();
        ObstacleDistance = c.getU16();
    }
}
