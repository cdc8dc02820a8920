package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class a teacher may ask to join, with the state of that request; check is the
 * selection on screen.
 */
public class SchoolClassAudit implements Serializable {
    @SerializedName("class_id")
    private int classId;

    @SerializedName("class_name")
    private String className;

    @SerializedName("status")
    private int status;

    private boolean check;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
