/*
 * Newest version code of a configuration object, as the code endpoint reports it.
 */
package com.ralranix.cloud.firmware.model;

public class CVSCode {
    public int cvs_code;
}
