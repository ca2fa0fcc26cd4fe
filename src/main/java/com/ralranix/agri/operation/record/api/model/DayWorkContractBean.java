/*
 * Holds one contract entry read from JSON. Gson maps each snake_case key named in @SerializedName
 * to a field, and plain getters and setters expose the fields. Besides the identity and
 * descriptive text, it carries two pairs of totals, area size and spray count: one recorded pair
 * and one survey pair.
 */
package com.ralranix.agri.operation.record.api.model;

import com.google.gson.annotations.SerializedName;

public class DayWorkContractBean {
    /**
     * Keys absent from the JSON leave the field default, which is null for the strings and 0 for
     * the numbers.
     */
    @SerializedName("address")
    private String address;
    @SerializedName("area_size")
    private double areaSize;
    @SerializedName("contract_uid")
    private String contractUid;
    /**
     * Kept as the raw string; nothing here parses it into a time.
     */
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("crop")
    private String crop;
    @SerializedName("description")
    private String description;
    @SerializedName("guid")
    private String guid;
    @SerializedName("name")
    private String name;
    /**
     * Because this is an int, a JSON number with a fractional part under this key makes Gson fail
     * to parse the entry.
     */
    @SerializedName("spray_count")
    private int sprayCount;
    /**
     * Survey counterpart of areaSize. This class keeps the two values apart and never derives one
     * from the other.
     */
    @SerializedName("survey_area_size")
    private double surveyAreaSize;
    @SerializedName("survey_spray_count")
    private int surveySprayCount;

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getContractUid() {
        return this.contractUid;
    }

    public void setContractUid(String contractUid) {
        this.contractUid = contractUid;
    }

    public double getAreaSize() {
        return this.areaSize;
    }

    public void setAreaSize(double areaSize) {
        this.areaSize = areaSize;
    }

    public int getSprayCount() {
        return this.sprayCount;
    }

    public void setSprayCount(int sprayCount) {
        this.sprayCount = sprayCount;
    }

    public int getSurveySprayCount() {
        return this.surveySprayCount;
    }

    public void setSurveySprayCount(int surveySprayCount) {
        this.surveySprayCount = surveySprayCount;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getSurveyAreaSize() {
        return this.surveyAreaSize;
    }

    public void setSurveyAreaSize(double surveyAreaSize) {
        this.surveyAreaSize = surveyAreaSize;
    }

    public String getCrop() {
        return this.crop;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
