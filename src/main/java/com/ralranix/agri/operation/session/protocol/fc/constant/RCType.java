/*
 * Remote-control link types: 0x00 for none and 0x01 to 0x03 for each listed link kind.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public class RCType {
    public static final int NONE = 0x00;
    public static final int SBUS = 0x01;
    public static final int XLINLK  =0x02;
    public static final int AIRKEY=0x03;
}
