/*
 * Plain Gson-mapped data object holding four request values: an int level, a visualAlgorithm
 * string, a userUid string and a list of doubles named searchDataRange. The constructor sets all
 * four, and each setter replaces one of them later. Gson reads and writes the fields under the
 * names in their @SerializedName annotations, so renaming a Java field leaves its JSON key
 * unchanged.
 */
package com.ralranix.agri.prescription.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreatePrescriptionMapRequest {

    @SerializedName("level")
    private int level;
    @SerializedName("visualAlgorithm")
    private String visualAlgorithm;
    @SerializedName("userUid")
    private String userUid;
    @SerializedName("searchDataRange")
    private List<Double> searchDataRange;

    public CreatePrescriptionMapRequest(int level, String visualAlgorithm, String userUid, List<Double> searchDataRange) {
        this.level = level;
        this.visualAlgorithm = visualAlgorithm;
        this.userUid = userUid;
        // The list is stored by reference, so later changes the caller makes to that list also
        // show up in this object.
        this.searchDataRange = searchDataRange;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getVisualAlgorithm() {
        return visualAlgorithm;
    }

    public void setVisualAlgorithm(String visualAlgorithm) {
        this.visualAlgorithm = visualAlgorithm;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public List<Double> getSearchDataRange() {
        return searchDataRange;
    }

    public void setSearchDataRange(List<Double> searchDataRange) {
        this.searchDataRange = searchDataRange;
    }


}
