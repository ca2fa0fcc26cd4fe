package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRouteCameraConfigData implements BufferSerializable {

    public int openCameraPointIndex;
    public int closeCameraPointIndex;
    public byte[] taskID = new byte[24];
    public int cameraType;
    public int wayStep;
    public int photoNumber;
    public int ppkFlag;
    public int transmissionType;
    public int splitType;
    public int todo;
    public byte[] projectName = new byte[48];

    @Override
    public byte[] getBuffer() {


        // 85 = 1+1+24+2+2+2+1+1+1+2+48. Changing any field width or array length means this size
        // must change too.
        BufferConverter converter = new BufferConverter(85);
        converter.putU8(openCameraPointIndex);
        converter.putU8(closeCameraPointIndex);
        // Each array is written one byte per putU8 call, so its length (24 here, 48 for
        // projectName) sets how many bytes go out.
        for (int i = 0; i < taskID.length; i++) {
            converter.putU8(taskID[i]);

        }
        converter.putU16(cameraType);
        converter.putU16(wayStep);
        converter.putU16(photoNumber);
        converter.putU8(ppkFlag);
        converter.putU8(transmissionType);
        converter.putU8(splitType);
        converter.putU16(todo);
        for (int i = 0; i < projectName.length; i++) {
            converter.putU8(projectName[i]);
        }

        return converter.buffer();
    }


}
