/*
 * Holds the app's view of a linked remote controller as mutable state: a device type plus four
 * sub-objects. The sub-objects are created with the RC and never replaced, so callers update them
 * in place through the getters. Status and XLink are unsynchronised holders of fields filled from
 * controller replies, while RCModules and LinkStatus synchronise their own methods. isOnline reads
 * through to LinkStatus, whose counter turns repeated read failures into an off-line state.
 */
package com.ralranix.agri.common.device.rc;

/**
 * The remote controller the app is linked to: its type, its last status, its firmware modules,
 * its XLink radio settings and whether it answers.
 */
public class RC {
    /** 1 ACB, 20 ACS, 21 ACS2, 30 WG1; 0 while unknown. */
    private int deviceType;
    /**
     * These fields are final, so each getter always hands out the same instance.
     */
    private final Status status = new Status();
    private final RCModules modules = new RCModules();
    private final XLink xlink = new XLink();
    private final LinkStatus linkStatus = new LinkStatus();

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public Status getStatus() {
        return status;
    }

    public RCModules getModules() {
        return modules;
    }

    public XLink getXlink() {
        return xlink;
    }

    public LinkStatus getLinkStatus() {
        return linkStatus;
    }

    /**
     * Delegates to LinkStatus and its failure counting; it does not read the link_status field of
     * Status.
     */
    public boolean isOnline() {
        return linkStatus.isOnLine();
    }

    /**
     * The controller's status as its status reply gives it, and when it was read.
     */
    public static class Status {
        private int control_status;
        private int charge_status;
        private int spray_status;
        private int ultrasonic_status;
        private int heat_status;
        private int battery_power;
        private int voice_level;
        private int joystick_mode;
        private int temperature;
        private int radio_rssi;
        private int heat_switch;
        private int link_status;
        /**
         * Starts as four zero bytes. setAir_address replaces the reference as given, with no copy
         * and no length check.
         */
        private byte[] air_address = new byte[4];
        /**
         * Starts as two zeros. The getter hands out this array itself and there is no setter, so
         * its values change only through writes into the returned array.
         */
        private long[] rc_linkkey = new long[2];
        private long updateAt;

        public int getControl_status() { return control_status; }
        public void setControl_status(int v) { control_status = v; }
        public int getCharge_status() { return charge_status; }
        public void setCharge_status(int v) { charge_status = v; }
        public int getSpray_status() { return spray_status; }
        public void setSpray_status(int v) { spray_status = v; }
        public int getUltrasonic_status() { return ultrasonic_status; }
        public void setUltrasonic_status(int v) { ultrasonic_status = v; }
        public int getHeat_status() { return heat_status; }
        public void setHeat_status(int v) { heat_status = v; }
        public int getBattery_power() { return battery_power; }
        public void setBattery_power(int v) { battery_power = v; }
        public int getVoice_level() { return voice_level; }
        public void setVoice_level(int v) { voice_level = v; }
        public int getJoystick_mode() { return joystick_mode; }
        public void setJoystick_mode(int v) { joystick_mode = v; }
        public int getTemperature() { return temperature; }
        public void setTemperature(int v) { temperature = v; }
        public int getRadio_rssi() { return radio_rssi; }
        public void setRadio_rssi(int v) { radio_rssi = v; }
        public int getHeat_switch() { return heat_switch; }
        public void setHeat_switch(int v) { heat_switch = v; }
        public int getLink_status() { return link_status; }
        public void setLink_status(int v) { link_status = v; }
        public byte[] getAir_address() { return air_address; }
        public void setAir_address(byte[] v) { air_address = v; }
        public long[] getRc_linkkey() { return rc_linkkey; }
        public long getUpdateAt() { return updateAt; }
        public void setUpdateAt(long v) { updateAt = v; }
    }

    /**
     * The XLink radio of the controller: its mode and channel, its mesh identity and its WiFi
     * hotspot.
     */
    public static class XLink {
        private int mode;
        private int channel;
        /**
         * The sizes 4, 6 and 4 hold only until a setter replaces the array with whatever it is
         * given.
         */
        private byte[] meshId = new byte[4];
        private byte[] meshMAC = new byte[6];
        private byte[] meshAddress = new byte[4];
        /**
         * The hotspot strings start empty rather than null.
         */
        private String hotspotSSID = "";
        private String hotspotPassword = "";
        private String hotspotIP = "";
        private String hotspotClientIP = "";

        public int getMode() { return mode; }
        public void setMode(int v) { mode = v; }
        public int getChannel() { return channel; }
        public void setChannel(int v) { channel = v; }
        public byte[] getMeshId() { return meshId; }
        public void setMeshId(byte[] v) { meshId = v; }
        public byte[] getMeshMAC() { return meshMAC; }
        public void setMeshMAC(byte[] v) { meshMAC = v; }
        public byte[] getMeshAddress() { return meshAddress; }
        public void setMeshAddress(byte[] v) { meshAddress = v; }
        public String getHotspotSSID() { return hotspotSSID; }
        public void setHotspotSSID(String v) { hotspotSSID = v; }
        public String getHotspotPassword() { return hotspotPassword; }
        public void setHotspotPassword(String v) { hotspotPassword = v; }
        public String getHotspotIP() { return hotspotIP; }
        public void setHotspotIP(String v) { hotspotIP = v; }
        public String getHotspotClientIP() { return hotspotClientIP; }
        public void setHotspotClientIP(String v) { hotspotClientIP = v; }
    }

    /**
     * Whether the controller answers: a read that succeeds puts it on line at once; it goes off
     * line after MAX_FAILS reads in a row fail, or when its session closes.
     */
    public static class LinkStatus {
        public static final int MAX_FAILS = 3;
        /**
         * Starts false, so the controller counts as off line until the first ok(), even though
         * fails is 0.
         */
        private boolean onLine;
        private int fails;

        /**
         * One good read clears the failure count and puts the controller on line at once, however
         * many reads failed before.
         */
        public synchronized void ok() {
            fails = 0;
            onLine = true;
        }

        /**
         * For example, on line then fail, fail gives fails 2, still on line. A third fail makes
         * fails 3, which reaches MAX_FAILS and takes it off line. Later fails keep counting up.
         */
        public synchronized void fail() {
            fails++;
            if (fails >= MAX_FAILS) {
                onLine = false;
            }
        }

        public synchronized void offline() {
            // Setting fails to MAX_FAILS makes further fail() calls keep it off line; only ok()
            // brings it back.
            fails = MAX_FAILS;
            onLine = false;
        }

        public synchronized boolean isOnLine() {
            return onLine;
        }
    }
}
