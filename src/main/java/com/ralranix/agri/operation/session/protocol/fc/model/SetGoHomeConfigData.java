/*
 * Builds the payload that sets the go-home point. Callers fill the fields through the chained
 * setters, each of which returns this, and then getBuffer packs the fields into one fixed-size
 * buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The go-home point and its manner (command 28): flag 2 custom point, 3 take-off point; terrain
 * mode 1 off, 2 on; coordinates in 1e-7 degrees, heights and speed in 0.1 m.
 */
public class SetGoHomeConfigData implements BufferSerializable {
    public int flag;
    public int tfMode;
    public int headMode;
    public int longitude;
    public int latitude;
    public int height;
    public int tfHeight;
    public int speed;

    public SetGoHomeConfigData setFlag(int flag) { this.flag = flag; return this; }

    public SetGoHomeConfigData setTfMode(int tfMode) { this.tfMode = tfMode; return this; }

    public SetGoHomeConfigData setHeadMode(int headMode) { this.headMode = headMode; return this; }

    public SetGoHomeConfigData setLongitude(int longitude) { this.longitude = longitude; return this; }

    public SetGoHomeConfigData setLatitude(int latitude) { this.latitude = latitude; return this; }

    public SetGoHomeConfigData setHeight(int height) { this.height = height; return this; }

    public SetGoHomeConfigData setTfHeight(int tfHeight) { this.tfHeight = tfHeight; return this; }

    public SetGoHomeConfigData setSpeed(int speed) { this.speed = speed; return this; }

    @Override
    public byte[] getBuffer() {
        // Written in field order: three one-byte values, one skipped byte, longitude and latitude
        // as signed 32-bit, then both heights as signed 16-bit so they can go below zero, then
        // speed as unsigned 16-bit. For example, a 30 m height is sent as 300 and 5 m/s as 50.
        return new BufferConverter(20).putU8(flag).putU8(tfMode).putU8(headMode).skip(1)
                .putS32(longitude).putS32(latitude).putS16(height).putS16(tfHeight)
                .putU16(speed).buffer();
    }
}
