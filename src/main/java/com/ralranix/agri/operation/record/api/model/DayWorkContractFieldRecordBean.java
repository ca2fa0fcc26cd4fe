/*
 * Holds one field flight record read from JSON. Gson fills the guid, equipment model, start time
 * and flight time from the snake_case keys named in @SerializedName, and plain getters and setters
 * expose them.
 */
package com.ralranix.agri.operation.record.api.model;

import com.google.gson.annotations.SerializedName;

public class DayWorkContractFieldRecordBean {
    @SerializedName("eq_model")
    private String eqModel;
    /**
     * Kept as a string, like start_time; nothing here converts it to a number or a duration.
     */
    @SerializedName("flight_time")
    private String flightTime;
    @SerializedName("guid")
    private String guid;
    @SerializedName("start_time")
    private String startTime;

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEqModel() {
        return this.eqModel;
    }

    public void setEqModel(String eqModel) {
        this.eqModel = eqModel;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFlightTime() {
        return this.flightTime;
    }

    public void setFlightTime(String flightTime) {
        this.flightTime = flightTime;
    }
}
