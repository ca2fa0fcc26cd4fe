/*
 * Task-mode spreader command: an 8-byte header of dosage, fan speed, waypoint count, work width
 * and two reserved bytes, followed by raw waypoint bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v1.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

public class SpreadMode3ControlData extends SpreadControlData {
    public int Dosage;
    public int FanSpeed;
    public short WayPointCount;   //航点个数
    public int Width;           //作业宽度
    public byte[] Waypoints = new byte[200];  //航点

    @Override
    public byte[] getBuffer() {
        // A null waypoint array is encoded as empty, giving only the 8-byte header; the default
        // 200-byte array gives 208 bytes.
        if (Waypoints == null) {
            Waypoints = new byte[0];
        }
        BufferConverter converter = new BufferConverter(8 + Waypoints.length);

        converter.putU16(Dosage);
        converter.putU16(FanSpeed);
        converter.putU8(WayPointCount);
        converter.putU8(Width);
        converter.skip(2);

        converter.putBytes(Waypoints);

        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        this.checkBuffer(buffer, 4);

        BufferConverter converter = new BufferConverter(buffer);

        Dosage = converter.getU16();
        FanSpeed = converter.getU16();
        WayPointCount = (short) converter.getU8();
        Width = converter.getU8();
        converter.skip(2);
        // Everything after the 8-byte header becomes the waypoint array, so its length follows the
        // incoming buffer.
        Waypoints = converter.getBytes(buffer.length - 8);
    }
}
