/*
 * Gson model of an area: both fields are filled from "area_name" and "area_number", and areaNumber
 * stays 0 if its key is missing. There is no fixed serialVersionUID, so Java computes one from the
 * shape of the class.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A city (area) that has schools.
 */
public class CompanyArea implements Serializable {
    @SerializedName("area_name")
    private String areaName;

    @SerializedName("area_number")
    private int areaNumber;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getAreaNumber() {
        return areaNumber;
    }

    public void setAreaNumber(int areaNumber) {
        this.areaNumber = areaNumber;
    }
}
