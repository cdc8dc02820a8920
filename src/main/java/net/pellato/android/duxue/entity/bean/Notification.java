/*
 * ORMLite entity of the notification table. Gson fills the first seven columns from the push's
 * JSON keys, and the rest start empty (or false, or 0) until the device sets them. _id, generated
 * on insert, tells rows apart because the server id alone may repeat across types.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A push notification, parsed from the push's ext JSON and kept on the device. Title,
 * description, content, read state and current user are set locally.
 */
@DatabaseTable(tableName = "notification")
public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by ORMLite on create; unsaved objects read 0.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Id of the object the notification is about; two types may share one id.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private int id;

    /**
     * A string, and with id it forms the pair that identifies the object the notification is
     * about.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private String type;

    @SerializedName("method")
    @DatabaseField(columnName = "method")
    private String method;

    @SerializedName("relate_id")
    @DatabaseField(columnName = "relate_id")
    private int relateId;

    @SerializedName("app_id")
    @DatabaseField(columnName = "app_id")
    private int appId;

    @SerializedName("class_id")
    @DatabaseField(columnName = "class_id")
    private int classId;

    /**
     * A long copied from "dateline" as sent; no unit conversion happens here.
     */
    @SerializedName("dateline")
    @DatabaseField(columnName = "dateline")
    private long dateline;

    @DatabaseField(columnName = "current_user_id")
    private int currentUserId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "content")
    private String content;

    /**
     * Has a setter but no getter, so reads of the read state go through the column.
     */
    @DatabaseField(columnName = "read_status")
    private boolean readStatus;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getRelateId() {
        return relateId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }
}
