/*
 * Holds the obstacle sensor's search parameters as six unsigned 16-bit fields read from a 12-byte
 * reply. Its package-private write packs the same six values in the same order, and
 * SetParamsInfoData sends through it, so the sent and read layouts match.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * The obstacle sensor's search parameters as it reports them (layout of SetParamsInfoData).
 */
public class ParamsInfoResult implements BufferDeserializable {
    public int search_width;
    public int view_angle;
    public int upper_bound;
    public int lower_bound;
    public int point_weight;
    public int damping_factor;

    /**
     * Each argument takes 2 bytes, hence the 12-byte buffer.
     */
    static byte[] write(int searchWidth, int viewAngle, int upper, int lower, int weight, int damping) {
        return new BufferConverter(12).putU16(searchWidth).putU16(viewAngle).putU16(upper)
                .putU16(lower).putU16(weight).putU16(damping).buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter c = new BufferConverter(buffer);
        search_width = c.getU16();
        view_angle = c.getU16();
        upper_bound = c.getU16();
        lower_bound = c.getU16();
        point_weight = c.getU16();
        damping_factor = c.getU16();
    }
}
