/*
 * Pairs a uuid string with a list of doubles. Gson serializes them under the keys uuid and
 * searchDataRange. Both are set in the constructor and can be replaced through setters, and the
 * list is kept by reference.
 */
package com.ralranix.agri.prescription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrescriptionBean2uuidRequest {

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("searchDataRange")
    private List<Double> searchDataRange;

    public PrescriptionBean2uuidRequest(String uuid, List<Double> searchDataRange) {
        this.uuid = uuid;
        this.searchDataRange = searchDataRange;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<Double> getSearchDataRange() {
        return searchDataRange;
    }

    public void setSearchDataRange(List<Double> searchDataRange) {
        this.searchDataRange = searchDataRange;
    }

}
