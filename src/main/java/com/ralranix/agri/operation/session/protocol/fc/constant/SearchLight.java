/*
 * Search light levels: 0x00 for off and 0x64, decimal 100, for on.
 */
package com.ralranix.agri.operation.session.protocol.fc.constant;

public class SearchLight {
    public static final int OFF = 0x00;
    public static final int ON = 0x64;
}
