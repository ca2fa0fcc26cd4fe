/*
 * Plain public-field data holder for a station; nrf_channel starts at -1.
 */
package com.ralranix.agri.mapping.model;

public class MobileStation {
    public int nrf_channel = -1;
    public double alt;
    public double lng;
    public double lat;
    public int station_id;
    public int rnf_rssi;

    public double distance;
}
