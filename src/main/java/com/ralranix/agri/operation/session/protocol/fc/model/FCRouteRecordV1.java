package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The 32 bytes the app stores with a route on the flight controller (version 1): the land and
 * task ids, read back in RouteRecord.Custom.
 */
public class FCRouteRecordV1 {
    private long landId;
    private long taskId;

    public void setLandId(long landId) {
        this.landId = landId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getLandId() {
        return landId;
    }

    public long getTaskId() {
        return taskId;
    }

    public byte[] getBytes() {
        return new BufferConverter(32).putU8(1).skip(7).putS64(landId).putS64(taskId).buffer();
    }

    public static FCRouteRecordV1 from(byte[] bytes) {
        FCRouteRecordV1 record = new FCRouteRecordV1();
        if (bytes == null || bytes.length < 24 || bytes[0] != 1) return record;
        BufferConverter c = new BufferConverter(bytes);
        c.skip(8);
        record.landId = c.getS64();
        record.taskId = c.getS64();
        return record;
    }
}
