/*
 * Carries the same four fields and JSON keys as CreatePrescriptionMapRequest (level,
 * visualAlgorithm, userUid, searchDataRange) as a Gson-mapped object whose keys come from the
 * @SerializedName annotations. Values come in through the constructor and can be replaced through
 * the setters. The setters accept any value, but the constructor places a condition on userUid.
 */
package com.ralranix.agri.prescription.model;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.List;

public class PictureBeanRequest {

    @SerializedName("level")
    private int level;
    @SerializedName("visualAlgorithm")
    private String visualAlgorithm;
    @SerializedName("userUid")
    private String userUid;
    @SerializedName("searchDataRange")
    private List<Double> searchDataRange;

    public PictureBeanRequest(int level, String visualAlgorithm, String userUid, List<Double> searchDataRange) {
        this.level = level;
        this.visualAlgorithm = visualAlgorithm;
        this.userUid=userUid;
        // userUid must be non-null here, because reading its UTF-8 bytes on null throws
        // NullPointerException before searchDataRange is assigned.
        int length =this.userUid.getBytes(Charset.forName("UTF-8")).length;
        this.searchDataRange=searchDataRange;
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
