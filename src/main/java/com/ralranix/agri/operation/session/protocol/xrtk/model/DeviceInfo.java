/*
 * Decodes the XRTK identity reply in one forward pass of a BufferConverter. It reads the id, the
 * model, three skipped bytes and five u32 versions, then eight fixed-width text fields, each cut
 * by trim at its first zero byte. Every array field is replaced on each setBuffer call. The
 * getters and toString only read the fields.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The XRTK device's identity (command 1): 12-byte id, model, packed versions (major.minor.build as
 * in ProtocolVersion) of hardware, firmware, boot loader, radio and 4G module, the GNSS board's
 * version text, serial number and the IMEI / ICCID of up to three network cards (ASCII, zero
 * padded).
 */
public class DeviceInfo implements BufferDeserializable {
    /**
     * Length of the reply in bytes. setBuffer reads 176 of them (36 bytes of id, model, padding
     * and versions, then 140 of text), leaving the last 16 unread.
     */
    public static final int SIZE = 192;

    /**
     * Empty until setBuffer runs.
     */
    public byte[] dev_id = new byte[0];
    public int dev_model;
    public long HardwareVersion;
    public long SoftWareVersion;
    public long BootVersion;
    public long NRFVersion;
    public long _4GVersion;
    public byte[] GPSVersion = new byte[0];
    public byte[] SN = new byte[0];
    public byte[] IMEI = new byte[0];
    public byte[] ICCID = new byte[0];
    public byte[] IMEI2 = new byte[0];
    public byte[] IMEI3 = new byte[0];
    public byte[] ICCID2 = new byte[0];
    public byte[] ICCID3 = new byte[0];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        dev_id = c.getBytes(12);
        dev_model = c.getU8();
        // Skipping three bytes after the model puts HardwareVersion at offset 16 (12 + 1 + 3).
        c.skip(3);
        HardwareVersion = c.getU32();
        SoftWareVersion = c.getU32();
        BootVersion = c.getU32();
        NRFVersion = c.getU32();
        _4GVersion = c.getU32();
        // Each text field has a fixed width: IMEI fields take 16 bytes and ICCID fields 20,
        // whether or not the text fills them.
        GPSVersion = trim(c.getBytes(16));
        SN = trim(c.getBytes(16));
        IMEI = trim(c.getBytes(16));
        ICCID = trim(c.getBytes(20));
        IMEI2 = trim(c.getBytes(16));
        IMEI3 = trim(c.getBytes(16));
        ICCID2 = trim(c.getBytes(20));
        ICCID3 = trim(c.getBytes(20));
    }

    /**
     * The text before the first zero byte.
     */
    private static byte[] trim(byte[] text) {
        // Copies the bytes before the first zero, so {'A','B',0,'C'} gives {'A','B'} and a leading
        // zero gives an empty array. With no zero, the input array itself is returned.
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                byte[] out = new byte[i];
                System.arraycopy(text, 0, out, 0, i);
                return out;
            }
        }
        return text;
    }

    /**
     * These return the field arrays themselves, not copies.
     */
    public long getHardwareVersion() { return HardwareVersion; }
    public long getSoftWareVersion() { return SoftWareVersion; }
    public long getBootVersion() { return BootVersion; }
    public long getNrfVersion() { return NRFVersion; }
    public byte[] getGpsVersion() { return GPSVersion; }
    public byte[] getImei() { return IMEI; }
    public byte[] getImei2() { return IMEI2; }
    public byte[] getImei3() { return IMEI3; }
    public byte[] getIccid() { return ICCID; }
    public byte[] getIccid2() { return ICCID2; }
    public byte[] getIccid3() { return ICCID3; }

    @Override
    public String toString() {
        // SN is decoded with the platform's default charset.
        return "DeviceInfo{dev_model=" + dev_model + ", hardware=" + HardwareVersion + ", software=" + SoftWareVersion
                + ", sn=" + new String(SN) + '}';
    }
}
