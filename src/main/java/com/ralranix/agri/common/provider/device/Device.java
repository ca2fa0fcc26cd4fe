package com.ralranix.agri.common.provider.device;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A device the app knows of (paired, linked or discovered): its 12-byte id, type code, name,
 * serial, link address and online state. tags carries objects that belong to it at run time,
 * such as its endpoint or its UAV.
 */
public class Device {

    private byte[] id = new byte[12];
    private int type;
    private String name = "";
    private String sn = "";
    private byte[] address = new byte[0];
    private long updateAt;
    private boolean online;
    private boolean hasNew;
    private Object description;
    private final HashMap<String, Object> tags = new HashMap<>();

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    /**
     * The id as lower-case hex without separators, as a DLS description writes its device id.
     */
    public String getIdString() {
        StringBuilder builder = new StringBuilder();
        for (byte b : id) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean getHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public HashMap<String, Object> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "Device(id=" + getIdString() + ", type=" + type + ", name=" + name + ", sn=" + sn
                + ", address=" + Arrays.toString(address) + ", online=" + online + ")";
    }
}
