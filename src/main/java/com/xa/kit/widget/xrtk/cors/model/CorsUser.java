package com.xa.kit.widget.xrtk.cors.model;

/**
 * An NTRIP caster account: the caster's host and port, the user and password, and the mount point
 * whose RTCM corrections are wanted (empty to ask for the caster's source table).
 */
public class CorsUser {
    private String username = "";
    private String password = "";
    private String server = "";
    private int port;
    private String mountPoint = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }
}
