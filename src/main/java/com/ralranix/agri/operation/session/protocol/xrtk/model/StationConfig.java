/*
 * Holds the station setting and converts it both ways: a fixed 16-byte name field first, then the
 * id and five single-byte settings. The port fields are bit sets, so a Module_Port of 3 means SIM
 * and radio, and 7 means all three. Both directions use the same order, so a decoded setting can
 * be edited and written back.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The station setting (command 3): name (16 bytes, zero padded), id, work mode, the module ports
 * in use (bits: 1 SIM, 2 radio, 4 Bluetooth), the ports corrections are received on (bits: 1 SIM,
 * 2 cloud/CORS, 4 network) and sent on, and the radio channel.
 */
public class StationConfig implements BufferSerializable, BufferDeserializable {
    public static final int SIZE = 24;

    public byte[] Station_Name = new byte[16];
    public int Station_id;
    public int WorkMode;
    public int Module_Port;
    public int Rtcm_Rx_Port;
    public int Rtcm_Tx_Port;
    public int NRF_Channel;

    @Override
    public byte[] getBuffer() {
        // A null name is treated as empty, so no name bytes are copied.
        byte[] name = Station_Name == null ? new byte[0] : Station_Name;
        return new BufferConverter(SIZE)
                .putBytes(name, 0, Math.min(16, name.length))
                .offset(16 - Math.min(16, name.length))
                .putU16(Station_id)
                .putU8(WorkMode)
                .putU8(Module_Port)
                .putU8(Rtcm_Rx_Port)
                .putU8(Rtcm_Tx_Port)
                .putU8(NRF_Channel)
                .buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        // The name comes back as raw bytes with its padding kept; nothing trims or decodes it.
        Station_Name = c.getBytes(16);
        Station_id = c.getU16();
        WorkMode = c.getU8();
        Module_Port = c.getU8();
        Rtcm_Rx_Port = c.getU8();
        Rtcm_Tx_Port = c.getU8();
        NRF_Channel = c.getU8();
    }

    public byte[] getStation_Name() { return Station_Name; }
    public int getStation_id() { return Station_id; }
    public int getWorkMode() { return WorkMode; }
    public int getModule_Port() { return Module_Port; }
    public int getRtcm_Rx_Port() { return Rtcm_Rx_Port; }
    public int getRtcm_Tx_Port() { return Rtcm_Tx_Port; }
    public int getNRF_Channel() { return NRF_Channel; }
    /**
     * Same field as getNRF_Channel under a second spelling.
     */
    public int getNrf_Channel() { return NRF_Channel; }

    @Override
    public String toString() {
        return "StationConfig{station_id=" + Station_id + ", workMode=" + WorkMode + ", module_Port=" + Module_Port
                + ", rtcm_Rx_Port=" + Rtcm_Rx_Port + ", rtcm_Tx_Port=" + Rtcm_Tx_Port + ", nrf_Channel=" + NRF_Channel + '}';
    }
}
