/*
 * Reply envelope of the configuration store: status, message and typed data.
 */
package com.ralranix.cloud.firmware.model;

public class CVSResponseBean<T> {
    public int status;
    public String message;
    public T data;
}
