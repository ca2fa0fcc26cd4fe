/*
 * Plain data holder for one station, with public fields read and written directly; nrf_channel
 * starts at -1 and distance is never set here.
 */
package com.ralranix.agri.mapping.model;

public class CloudStation {
    public int sim_rssi;
    public double lng;
    public double lat;
    public int work_mode;
    public int rnf_rssi ;
    public int nrf_channel = -1;
    public int station_id;
    public String dev_id;
    public String description;
    public double alt;
    public int fix_mode;
    public String name;
    public long utc;
    public boolean isOnLine;
    public boolean isRnfActive;

    public double distance;
}
