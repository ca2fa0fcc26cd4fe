package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The epipolar inspection of the obstacle sensor: sent with need_test_epipolar (1 start, 2 poll,
 * 0 stop), answered with the result, the image count and the share of bad epipolar lines.
 */
public class XSenseInspectionData implements BufferSerializable, BufferDeserializable {
    public int need_test_epipolar;
    public int test_accuracy;
    public int test_result;
    public int image_num;
    public int un_epipolar_probability;

    public XSenseInspectionData setNeed_test_epipolar(int value) {
        need_test_epipolar = value;
        return this;
    }

    public XSenseInspectionData setTest_accuracy(int value) {
        test_accuracy = value;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(2).putU8(need_test_epipolar).putU8(test_accuracy).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        need_test_epipolar = c.getU8();
        test_accuracy = c.getU8();
        test_result = c.getU8();
        image_num = c.getU8();
        un_epipolar_probability = c.getU8();
    }
}
