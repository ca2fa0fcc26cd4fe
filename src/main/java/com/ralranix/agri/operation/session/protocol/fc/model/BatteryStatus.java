/*
 * Decodes a battery status report in one of two layouts, picked by a byte inside the version
 * field. Both layouts share the first 20 bytes (module status, type, voltage, version, remaining
 * time, capacities and status flags) and then differ in field order and in how many cells and
 * temperatures they carry.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BitConvert;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class BatteryStatus implements BufferDeserializable {

    public int moduleStatus;
    public int batteryType;
    public int voltage;
    public int version;
    public long remainTime;
    public long designCapacity;
    public long realCapacity;
    public long status;
    public int current;
    public int[] cellVoltage = new int[16];
    public int soc;
    public int cycleTimes;
    public int[] cellTemps = new int[4];
    public int pcbTemp;
    public int mosTemp;
    public int overDsgCount;

    @Override
    public void setBuffer(byte[] data) {
        // Null input or input under 64 bytes is ignored and every field keeps its previous value.
        if (data == null) {
            return;
        }
        if (data.length < 64) {
            return;
        }
        // Byte 5 is the second byte of the 16-bit version field at offsets 4 and 5; this local
        // shadows the field, which the layout reader sets afterwards. Values 0x0d to 0x10 select
        // V2, so 0x0e takes V2 while 0x0c or 0x11 takes V1.
        int version = BitConvert.toU8(data, 5);
        if (version >= 0x0d && version <= 0x10) {
            onBatteryStructureV2(data);
        } else {
            onBatteryStructureV1(data);
        }
    }

    /**
     * V1 reads 62 bytes: the 20-byte header, current, 12 cell voltages, 2 cell temperatures, PCB
     * temperature, SoC, cycle count and two discarded 16-bit values. Cells 12 to 15, cellTemps[2]
     * and [3], mosTemp and overDsgCount are not written and keep earlier values.
     */
    private void onBatteryStructureV1(byte[] data) {
        BufferConverter converter = new BufferConverter(data);

        moduleStatus = converter.getU8();
        batteryType = converter.getU8();
        voltage = converter.getU16();
        version = converter.getU16();
        remainTime = converter.getU16();
        designCapacity = converter.getU32();
        realCapacity = converter.getU32();
        status = converter.getU32();

        current = converter.getS32();
        for (int i = 0; i < 12; i++) {
            cellVoltage[i] = converter.getU16();
        }

        for (int i = 0; i < 2; i++) {
            cellTemps[i] = converter.getS16();
        }
        pcbTemp = converter.getS16();

        soc = converter.getU16();
        cycleTimes = converter.getU16();

        converter.getS16();
        converter.getU16();

    }

    /**
     * V2 reads 80 bytes: after the header come SoC, cycle count, a skipped 32-bit value, current,
     * MOS and PCB temperatures, 4 cell temperatures, 16 cell voltages, 2 skipped bytes and the
     * over-discharge count at offset 78.
     */
    private void onBatteryStructureV2(byte[] data) {
        BufferConverter converter = new BufferConverter(data);

        moduleStatus = converter.getU8();
        batteryType = converter.getU8();
        voltage = converter.getU16();
        version = converter.getU16();
        remainTime = converter.getU16();
        designCapacity = converter.getU32();
        realCapacity = converter.getU32();
        status = converter.getU32();

        soc = converter.getU16();
        cycleTimes = converter.getU16();

        converter.getU32();

        current = converter.getS32();

        mosTemp = converter.getS16();
        pcbTemp = converter.getS16();

        for (int i = 0; i < 4; i++) {
            cellTemps[i] = converter.getS16();
        }

        for (int i = 0; i < 16; i++) {
            cellVoltage[i] = converter.getU16();
        }

        converter.skip(2);
        overDsgCount = converter.getU16();
    }


    @Override
    public String toString() {
        return "BatteryStatus{" +
                "moduleStatus=" + moduleStatus +
                ", batteryType=" + batteryType +
                ", voltage=" + voltage +
                ", version=" + version +
                ", remainTime=" + remainTime +
                ", designCapacity=" + designCapacity +
                ", realCapacity=" + realCapacity +
                ", status=" + status +
                ", current=" + current +
                ", cellVoltage=" + Arrays.toString(cellVoltage) +
                ", soc=" + soc +
                ", cycleTimes=" + cycleTimes +
                ", cellTemps=" + Arrays.toString(cellTemps) +
                ", pcbTemp=" + pcbTemp +
                ", mosTemp=" + mosTemp +
                ", overDsgCount=" + overDsgCount +
                '}';
    }
}
