/*
 * Gson model of a class. id and className have setters, while isGroup comes only from "is_group"
 * and reads 0 when that key is absent.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class of the user; isGroup 1 means the class has a group chat.
 */
public class SchoolClass implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("class_name")
    private String className;

    /**
     * An int flag, not a boolean, so callers compare it with 1 and not with true.
     */
    @SerializedName("is_group")
    private int isGroup;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getIsGroup() {
        return isGroup;
    }
}
