/*
 * Gson model of a pickup person. Most fields are read-only after parsing, and only isDefault and
 * isToday have setters. These two int flags can be changed on the device, for example to move the
 * default to another entry, without parsing again.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * A person allowed to pick a student up; the avatar maps sizes ("small", ...) to urls.
 */
public class SchoolStudentTransfers implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("transfer_name")
    private String transferName;

    @SerializedName("relation")
    private String relation;

    @SerializedName("telephone")
    private String telephone;

    /**
     * Ints used as flags; a missing key leaves 0.
     */
    @SerializedName("is_default")
    private int isDefault;

    @SerializedName("is_today")
    private int isToday;

    /**
     * Null when "avatar" is absent, so callers should check it before looking up a size key.
     */
    @SerializedName("avatar")
    private Map<String, String> avatar;

    public int getId() {
        return id;
    }

    public String getTransferName() {
        return transferName;
    }

    public String getRelation() {
        return relation;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getIsToday() {
        return isToday;
    }

    public void setIsToday(int isToday) {
        this.isToday = isToday;
    }

    public Map<String, String> getAvatar() {
        return avatar;
    }
}
