/*
 * Decodes only the base camera status block. Unlike CameraStatusResult it has no upper length
 * check and no 22-byte extension, so any non-empty buffer is read from its start.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraStatusResult implements BufferDeserializable {

    public int cameraStatus;
    public int imageCount;
    public int routerModules;
    public int camera_fw_version;
    public int cameraType;
    public int recv_file_num;
    public int MeMory_capacity;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty buffer returns without touching any field, so earlier values remain.
        if (buffer == null) {
            return;
        }
        if (buffer.length <= 0) {
            return;
        }
        // Only the first 10 bytes are read (2+2+1+1+1+1+2); any bytes after them are ignored.
        BufferConverter converter = new BufferConverter(buffer);
        cameraStatus = converter.getU16();
        imageCount = converter.getU16();
        routerModules = converter.getU8();
        camera_fw_version = converter.getU8();
        cameraType = converter.getU8();
        recv_file_num = converter.getU8();
        MeMory_capacity = converter.getU16();
    }


    @Override
    public String toString() {
        return "Result{" +
                "cameraStatus=" + cameraStatus +
                ", imageCount=" + imageCount +
                ", routerModules=" + routerModules +
                ", camera_fw_version=" + camera_fw_version +
                ", cameraType=" + cameraType +
                ", recv_file_num=" + recv_file_num +
                ", MeMory_capacity=" + MeMory_capacity +
                '}';
    }
}
