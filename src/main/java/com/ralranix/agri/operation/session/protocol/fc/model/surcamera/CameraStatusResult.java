package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class CameraStatusResult implements BufferDeserializable {

    public int cameraStatus;
    public int imageCount;
    public int routerModules;
    public int camera_fw_version;
    public int cameraType;
    public int recv_file_num;
    public int MeMory_capacity;

    public int pixel;
    public int lat;
    public int lng;
    public int todo;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        if (buffer.length <= 0) {
            return;
        }
        // A rejected buffer returns early without resetting anything, so every field keeps its
        // previous value.
        if (buffer.length > 22) {
            return;
        }

        BufferConverter converter = new BufferConverter(buffer);

        // The base block is 2 + 2 + 1 + 1 + 1 + 1 + 2 = 10 bytes.
        cameraStatus = converter.getU16();
        imageCount = converter.getU16();
        routerModules = converter.getU8();
        camera_fw_version = converter.getU8();
        cameraType = converter.getU8();
        recv_file_num = converter.getU8();
        MeMory_capacity = converter.getU16();

        if (buffer.length == 22) {

            pixel = converter.getU16();
            lat = converter.getS32();
            lng = converter.getS32();
            todo = converter.getU16();
        }

    }

    /**
     * Returns true only when cameraStatus, cameraType, imageCount and routerModules are all 0. The
     * other fields are not checked, and the boxed result is never null.
     */
    public Boolean checkZeros() {

        if (cameraStatus == 0 &&
                cameraType == 0 &&
                imageCount == 0 &&
                routerModules == 0) {
            return true;

        }

        return false;
    }

    @Override
    public String toString() {
        return "CameraStatusResult{" +
                "cameraStatus=" + cameraStatus +
                ", imageCount=" + imageCount +
                ", routerModules=" + routerModules +
                ", camera_fw_version=" + camera_fw_version +
                ", cameraType=" + cameraType +
                ", recv_file_num=" + recv_file_num +
                ", MeMory_capacity=" + MeMory_capacity +
                ", pixel=" + pixel +
                ", lat=" + lat +
                ", lng=" + lng +
                ", todo=" + todo +
                '}';
    }
}
