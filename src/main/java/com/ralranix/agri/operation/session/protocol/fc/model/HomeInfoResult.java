/*
 * Decodes the home-point answer into raw integer fields in wire order, skipping padding so each
 * later field lands at its fixed offset.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The home point (command 29): flag, terrain-follow mode, head mode, the home point and heights
 * (0.1 m), then the take-off and power-on points.
 */
public class HomeInfoResult implements BufferDeserializable {
    public int Flag;
    public int TfMode;
    public int HeadMode;
    public int Longitude;
    public int Latitude;
    public int Height;
    public int TfHeight;
    public int TakeoffLongitude;
    public int TakeoffLatitude;
    public int TakeoffAltitude;
    public int PowerOnLongitude;
    public int PowerOnLatitude;
    public int PowerOnAltitude;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        Flag = c.getU8();
        TfMode = c.getU8();
        HeadMode = c.getU8();
        // The padding byte puts Longitude at offset 4.
        c.skip(1);
        Longitude = c.getS32();
        Latitude = c.getS32();
        // A height of 125 means 12.5 m.
        Height = c.getS16();
        TfHeight = c.getS16();
        // Four bytes after TfHeight are skipped, so the take-off point starts at offset 20 and the
        // power-on altitude ends at byte 44.
        c.skip(4);
        TakeoffLongitude = c.getS32();
        TakeoffLatitude = c.getS32();
        TakeoffAltitude = c.getS32();
        PowerOnLongitude = c.getS32();
        PowerOnLatitude = c.getS32();
        PowerOnAltitude = c.getS32();
    }
}
