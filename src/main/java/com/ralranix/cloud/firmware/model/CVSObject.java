/*
 * A configuration object's value at the version code it belongs to.
 */
package com.ralranix.cloud.firmware.model;

public class CVSObject<T> {
    public int cvs_code;
    public T value;
}
