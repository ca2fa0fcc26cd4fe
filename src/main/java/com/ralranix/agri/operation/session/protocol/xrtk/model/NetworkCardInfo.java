/*
 * Decodes three network card records of 8 bytes each, 24 bytes in all, into flat numbered fields.
 * Card 0 comes first, and each card is read in the same order: operator codes as unsigned 16-bit
 * values, the rest as unsigned bytes.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The device's three network cards (command 15), 8 bytes each: operator (mcc, mnc), network mode,
 * registration status, signal level and a reserved byte.
 */
public class NetworkCardInfo implements BufferDeserializable {
    public int mcc0, mnc0, mode0, net_status0, rssi0, reserved0;
    public int mcc1, mnc1, mode1, net_status1, rssi1, reserved1;
    public int mcc2, mnc2, mode2, net_status2, rssi2, reserved2;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        mcc0 = c.getU16();
        mnc0 = c.getU16();
        mode0 = c.getU8();
        net_status0 = c.getU8();
        rssi0 = c.getU8();
        reserved0 = c.getU8();
        mcc1 = c.getU16();
        mnc1 = c.getU16();
        mode1 = c.getU8();
        net_status1 = c.getU8();
        rssi1 = c.getU8();
        reserved1 = c.getU8();
        mcc2 = c.getU16();
        mnc2 = c.getU16();
        mode2 = c.getU8();
        net_status2 = c.getU8();
        rssi2 = c.getU8();
        reserved2 = c.getU8();
    }

    @Override
    public String toString() {
        // Gives mode and status for card 0 only; cards 1 and 2 show just their operator codes, and
        // no signal level is printed.
        return "NetworkCardInfo{" + mcc0 + "/" + mnc0 + " mode " + mode0 + " status " + net_status0 + ", " + mcc1 + "/" + mnc1
                + ", " + mcc2 + "/" + mnc2 + '}';
    }
}
