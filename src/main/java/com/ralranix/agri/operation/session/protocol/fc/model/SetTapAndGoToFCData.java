/*
 * Packs one tap-and-go target for the flight controller. Callers chain the setters, each of which
 * returns this, and getBuffer writes the fields in wire order, which is not their declaration
 * order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * One tap-and-go target: coordinates in 1e-7 degrees, height and speed in 0.1 units.
 */
public class SetTapAndGoToFCData implements BufferSerializable {
    public int index;
    public int priority;
    public int type;
    public int yawType;
    public int longitude;
    public int latitude;
    public int height;
    public int heightType;
    public int maxSpeed;
    public int mode;

    public SetTapAndGoToFCData setIndex(int index) { this.index = index; return this; }

    public SetTapAndGoToFCData setPriority(int priority) { this.priority = priority; return this; }

    public SetTapAndGoToFCData setType(int type) { this.type = type; return this; }

    public SetTapAndGoToFCData setYawType(int yawType) { this.yawType = yawType; return this; }

    public SetTapAndGoToFCData setLongitude(int longitude) { this.longitude = longitude; return this; }

    public SetTapAndGoToFCData setLatitude(int latitude) { this.latitude = latitude; return this; }

    public SetTapAndGoToFCData setHeight(int height) { this.height = height; return this; }

    public SetTapAndGoToFCData setHeightType(int heightType) { this.heightType = heightType; return this; }

    public SetTapAndGoToFCData setMaxSpeed(int maxSpeed) { this.maxSpeed = maxSpeed; return this; }

    public SetTapAndGoToFCData setMode(int mode) { this.mode = mode; return this; }

    @Override
    public byte[] getBuffer() {
        // Fills the buffer exactly: index as u16, then five one-byte fields with heightType and
        // mode placed before the coordinates, one skipped byte, longitude and latitude as signed
        // 32-bit, height as signed 16-bit and maxSpeed as unsigned 16-bit, so 2+5+1+4+4+2+2 = 20.
        // For example, 116.5° is sent as 1165000000, which fits because ±180° stays within the
        // signed 32-bit range.
        return new BufferConverter(20).putU16(index).putU8(priority).putU8(type).putU8(yawType)
                .putU8(heightType).putU8(mode).skip(1).putS32(longitude).putS32(latitude)
                .putS16(height).putU16(maxSpeed).buffer();
    }
}
