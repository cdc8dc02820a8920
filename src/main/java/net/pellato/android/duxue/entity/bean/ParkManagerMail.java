/*
 * Gson model of a mail to the principal, combined with a list of local pictures. The server keys
 * fill id through status, and mAttachList has no @SerializedName, so it is usually filled through
 * its setter. Java serialization of a mail also writes each LocalAttach in the list, so
 * LocalAttach has to be Serializable for that to succeed.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

/**
 * A mail to the principal. mAttachList holds the pictures picked on this device.
 */
public class ParkManagerMail implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("detail")
    private String detail;

    /**
     * A long copied from "dateline" as sent; no unit conversion happens here.
     */
    @SerializedName("dateline")
    private long dateline;

    @SerializedName("status")
    private int status;

    /**
     * Null until setmAttachList is called, unless a JSON key named "mAttachList" is present,
     * because Gson's default naming maps an unannotated field by its own name.
     */
    private ArrayList<LocalAttach> mAttachList;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getDateline() {
        return dateline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<LocalAttach> getmAttachList() {
        return mAttachList;
    }

    public void setmAttachList(ArrayList<LocalAttach> mAttachList) {
        this.mAttachList = mAttachList;
    }
}
