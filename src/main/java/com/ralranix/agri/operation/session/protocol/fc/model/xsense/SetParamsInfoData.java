/*
 * Builds the obstacle sensor's search parameters to send. Each setter stores one field and returns
 * this, so the setters can be chained. getBuffer hands all six values to ParamsInfoResult.write,
 * which gives the 12-byte layout that ParamsInfoResult reads back. Fields left unset go out as 0.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * The obstacle sensor's search parameters: width, view angle and bounds (0.1 units), point
 * weight and damping factor.
 */
public class SetParamsInfoData implements BufferSerializable {
    public int search_width;
    public int view_angle;
    public int upper_bound;
    public int lower_bound;
    public int point_weight;
    public int damping_factor;

    public SetParamsInfoData setSearch_width(int value) { search_width = value; return this; }

    public SetParamsInfoData setView_angle(int value) { view_angle = value; return this; }

    public SetParamsInfoData setUpper_bound(int value) { upper_bound = value; return this; }

    public SetParamsInfoData setLower_bound(int value) { lower_bound = value; return this; }

    public SetParamsInfoData setPoint_weight(int value) { point_weight = value; return this; }

    public SetParamsInfoData setDamping_factor(int value) { damping_factor = value; return this; }

    @Override
    public byte[] getBuffer() {
        // The argument order here fixes the wire order, so swapping two arguments exchanges their
        // values on the device.
        return ParamsInfoResult.write(search_width, view_angle, upper_bound, lower_bound, point_weight, damping_factor);
    }
}
