/*
 * ORMLite entity of the contact table and Gson target at once. The fields with @SerializedName
 * come from the server JSON, and the fields with only @DatabaseField are filled on the device: the
 * owning user, a pinyin sort key, an at-me flag, the latest message and a time. Because it extends
 * UsersShowResponse, ORMLite and Gson also handle the annotated fields of that superclass.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import net.pellato.android.duxue.entity.response.UsersShowResponse;

/**
 * A user or chat room of the address book (type 1 teacher, 2 parent or student, 3 room). The
 * server fields and their columns come from UsersShowResponse; the rows are kept per current
 * user, class and client (app_id).
 */
@DatabaseTable(tableName = "contact")
public class Contact extends UsersShowResponse implements Serializable {

    /**
     * Fixed so that Contact objects written with Java serialization stay readable when the class's
     * computed hash would otherwise change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local key, assigned by ORMLite on insert; the server id is getId() ("contact_id").
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Not in the server JSON; set on the device so that one table can hold the address books of
     * several logged-in users.
     */
    @DatabaseField(columnName = "current_user_id")
    private int currentUserId;

    @SerializedName("class_id")
    @DatabaseField(columnName = "class_id")
    private int classId;

    @SerializedName("address")
    @DatabaseField(columnName = "address")
    private String address;

    /**
     * A long copied as sent; no unit or conversion is applied here.
     */
    @SerializedName("birthdate")
    @DatabaseField(columnName = "birthdate")
    private long birthdate;

    @SerializedName("company_address")
    @DatabaseField(columnName = "company_address")
    private String companyAddress;

    @SerializedName("mother_telephone")
    @DatabaseField(columnName = "mother_telephone")
    private String motherTelephone;

    @SerializedName("father_telephone")
    @DatabaseField(columnName = "father_telephone")
    private String fatherTelephone;

    /**
     * companyAddress and loginName have getters but no setters, so only Gson or ORMLite fill them.
     */
    @SerializedName("login_name")
    @DatabaseField(columnName = "login_name")
    private String loginName;

    @SerializedName("easemob_id")
    @DatabaseField(columnName = "easemob_id")
    private String easemobId;

    @SerializedName("room_name")
    @DatabaseField(columnName = "room_name")
    private String roomName;

    @SerializedName("room_uuid")
    @DatabaseField(columnName = "room_uuid")
    private String roomUuid;

    @SerializedName("intro")
    @DatabaseField(columnName = "intro")
    private String intro;

    /**
     * Exposed through isOwner()/setOwner(); Gson binds this boolean to "is_owner" and ORMLite
     * binds it to the column of the same name.
     */
    @SerializedName("is_owner")
    @DatabaseField(columnName = "is_owner")
    private boolean isOwner;

    /**
     * Pinyin of the screen name, set locally for sorting.
     */
    @DatabaseField(columnName = "screen_pinyin")
    private String screenPinyin;

    /**
     * Local only; nothing in the JSON sets it, so it stays false until the device sets it.
     */
    @DatabaseField(columnName = "new_at_me")
    private boolean newAtMe;

    /**
     * Stored as a Java-serialized copy of a whole ChatMessage, not as a reference to a
     * chat_message row, so later changes to that row do not show here until this field is set
     * again and the contact is saved.
     */
    @DatabaseField(columnName = "recent_chat_message", dataType = DataType.SERIALIZABLE)
    private ChatMessage recentChatMessage;

    /**
     * Has a setter but no getter in this class, so it is read back only through the column.
     */
    @DatabaseField(columnName = "date_time")
    private Date dateTime;

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getMotherTelephone() {
        return motherTelephone;
    }

    public void setMotherTelephone(String motherTelephone) {
        this.motherTelephone = motherTelephone;
    }

    public String getFatherTelephone() {
        return fatherTelephone;
    }

    public void setFatherTelephone(String fatherTelephone) {
        this.fatherTelephone = fatherTelephone;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomUuid() {
        return roomUuid;
    }

    public void setRoomUuid(String roomUuid) {
        this.roomUuid = roomUuid;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public String getScreenPinyin() {
        return screenPinyin;
    }

    public void setScreenPinyin(String screenPinyin) {
        this.screenPinyin = screenPinyin;
    }

    public boolean isNewAtMe() {
        return newAtMe;
    }

    public void setNewAtMe(boolean newAtMe) {
        this.newAtMe = newAtMe;
    }

    public void setRecentChatMessage(ChatMessage recentChatMessage) {
        this.recentChatMessage = recentChatMessage;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
