/*
 * Decodes one radio channel's station record, read only: a 16-bit id, the channel and a signed
 * signal byte, then latitude, longitude and altitude as doubles, 28 bytes in all.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The base station heard on one radio channel (command 6); station_id 0 when none answered.
 */
public class RemoteStationV3 implements BufferDeserializable {
    public int station_id;
    public int Nrf_Channel;
    public int Rssi;
    public double Latitude;
    public double Longitude;
    public double Altitude;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        station_id = c.getU16();
        Nrf_Channel = c.getU8();
        // Signed, so a raw 0xC4 reads as -60.
        Rssi = c.getS8();
        Latitude = c.getDouble();
        Longitude = c.getDouble();
        Altitude = c.getDouble();
    }
}
