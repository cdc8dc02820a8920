/*
 * Holds one location range record parsed from JSON by Gson, covering its radius, name, address,
 * coordinates, time values and counters. Radius and coordinates arrive as strings and are not
 * checked or converted here. getAddress is the only accessor that replaces null, returning an
 * empty string. There are no ORMLite annotations, so instances are not stored as table rows.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 云朵考勤Range
 */
public class StudentYunduoRange implements Serializable {

    /**
     * Kept as a String, so callers that need a number must parse it, and a malformed value only
     * fails at that point.
     */
    @SerializedName("range_radius")
    private String rangeRadius;

    @SerializedName("range_name")
    private String rangeName;

    @SerializedName("address")
    private String address;

    @SerializedName("baby_id")
    private String babyId;

    /**
     * Raw coordinate string; no format is checked or split here.
     */
    @SerializedName("coor")
    private String coor;

    @SerializedName("dateline")
    private int dateline;

    @SerializedName("expires_time")
    private int expiresTime;

    @SerializedName("id")
    private int id;

    /**
     * An int flag rather than a boolean; 0 is the default when the key is missing.
     */
    @SerializedName("is_del")
    private int isDel;

    @SerializedName("student_id")
    private int studentId;

    @SerializedName("sign_count")
    private int signCount;

    public String getRangeName() {
        return rangeName;
    }

    public void setRangeName(String rangeName) {
        this.rangeName = rangeName;
    }

    public String getRangeRadius() {
        return rangeRadius;
    }

    public void setRangeRadius(String rangeRadius) {
        this.rangeRadius = rangeRadius;
    }

    /**
     * Returns "" instead of null, so callers can use the result directly. The other String getters
     * can still return null.
     */
    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }

    public String getCoor() {
        return coor;
    }

    public void setCoor(String coor) {
        this.coor = coor;
    }

    public int getDateline() {
        return dateline;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public int getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(int expiresTime) {
        this.expiresTime = expiresTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }
}
