package com.ralranix.agri.operation.session.protocol.boot.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The size of the firmware file and the number of packs it is sent in (update command 0xF1).
 */
public class UpdateInfo {
    public static class Param implements BufferSerializable {
        public long totalSize;
        public int packNum;

        public Param(long totalSize, int packNum) {
            this.totalSize = totalSize;
            this.packNum = packNum;
        }

        @Override
        public byte[] getBuffer() {
            return new BufferConverter(8).putU32(totalSize).putU32((long) packNum).buffer();
        }

        @Override
        public String toString() {
            return "UpdateInfo(totalSize=" + totalSize + ", packNum=" + packNum + ")";
        }
    }
}
