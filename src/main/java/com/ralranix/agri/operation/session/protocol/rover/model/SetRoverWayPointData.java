/*
 * Rover waypoint model that converts between engineering units and a 30-byte fixed-point record,
 * with degrees scaled by 1e7 and height and speed by 10. getBuffer writes the full record
 * including the action params; setBuffer reads it back up to the heading field.
 */
package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRoverWayPointData implements BufferSerializable, BufferDeserializable {
    public int index;
    public double longitude;
    public double latitude;
    public double height;
    public double speed;

    //<editor-fold desc="action">
    /**
     * 航点航线类型
     **/
    public int type;

    public int headType;
    public int avoid;
    public int heightType;
    public int heading;
    public int param0;
    public int param1;
    public int param2;
    public int param3;
    //</editor-fold>

    @Override
    public String toString() {
        return "SetRoverWayPointData{" +
                "index=" + index +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", height=" + height +
                ", speed=" + speed +
                ", type=" + type +
                ", headType=" + headType +
                ", avoid=" + avoid +
                ", heightType=" + heightType +
                ", heading=" + heading +
                ", param0=" + param0 +
                ", param1=" + param1 +
                ", param2=" + param2 +
                ", param3=" + param3 +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        // Byte budget: 2 index, 4+4 position, 2 height, 1 speed, 4 action bytes, 1 gap, 2 heading,
        // 2 gap, 4 params and 4 gap, totalling 30.
        BufferConverter converter = new BufferConverter(30);
        converter.putU16(index);
        // Casts truncate toward zero: 113.12345678 becomes 1131234567, and at 180 degrees the
        // product 1.8e9 still fits a signed 32-bit int.
        converter.putS32((int) (longitude * 1e7));
        converter.putS32((int) (latitude * 1e7));
        // Height is stored in tenths in a signed 16-bit field, so roughly -3276.8 to 3276.7; 12.34
        // is stored as 123.
        converter.putS16((int) (height * 10));
        // Speed is stored in tenths in one unsigned byte, giving 0 to 25.5; 2.57 is written as 25
        // and decodes as 2.5.
        converter.putU8((int) (speed * 10));

        converter.putU8(type);
        converter.putU8(headType);
        converter.putU8(avoid);
        converter.putU8(heightType);

        converter.offset(1);
        converter.putS16(heading);
        converter.offset(2);
        converter.putU8(param0);
        converter.putU8(param1);
        converter.putU8(param2);
        converter.putU8(param3);
        converter.offset(4);
        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);

        index = converter.getU16();
        longitude = converter.getS32() * 1e-7;
        latitude = converter.getS32() * 1e-7;
        height = converter.getS16() / 10.0;
        speed = converter.getU8() / 10.0;
        type = converter.getU8();
        headType = converter.getU8();
        avoid = converter.getU8();
        heightType = converter.getU8();

        converter.offset(1);
        heading = converter.getS16();
    }
}
