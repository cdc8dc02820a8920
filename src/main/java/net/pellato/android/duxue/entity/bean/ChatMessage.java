/*
 * ORMLite entity of the chat_message table that also works as a Gson target. Gson fills the body*
 * fields from the keys named in their @SerializedName, and the remaining columns hold routing,
 * per-user and display state set on the device. Contact keeps a copy of one ChatMessage in a
 * Java-serialized column, so this class's serialized form is also part of what is stored.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat message as stored on the device. The body* fields are read from the JSON the message
 * carries in its "body" attribute; getId() is the IM packet id; _id is the local key, whose order
 * is the order of arrival.
 */
@DatabaseTable(tableName = "chat_message")
public class ChatMessage implements Serializable {

    /**
     * Contact stores ChatMessage objects as serialized blobs, so changing this value makes Java
     * serialization reject blobs already written with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ORMLite assigns the key when the row is created, so a message that has not been saved yet
     * reads 0 here.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Stored in a plain column named "id" while the primary key is _id, so lookups by packet id
     * filter on this column and do not use the key.
     */
    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "unique_id")
    private String uniqueId;

    /**
     * "chat" or "groupchat"; the body's own "type" key is bodyType.
     */
    @DatabaseField(columnName = "type")
    private String chatType;

    /**
     * "from" and "to" are SQL reserved words, so any raw SQL written against this table has to
     * quote these two column names.
     */
    @DatabaseField(columnName = "from")
    private String from;

    @DatabaseField(columnName = "to")
    private String to;

    /**
     * Holds the raw body text, and the body* columns are separate copies of its keys: setting body
     * alone does not change them, and they do not change it.
     */
    @DatabaseField(columnName = "body")
    private String body;

    /**
     * Primitive body fields stay 0 when the parsed JSON lacks their key, because Gson leaves a
     * field untouched when its key is absent.
     */
    @SerializedName("app_id")
    @DatabaseField(columnName = "body_app_id")
    private int bodyAppId;

    @SerializedName("class_id")
    @DatabaseField(columnName = "body_class_id")
    private int bodyClassId;

    /**
     * Gson's "type" key lands here and not in chatType, so getType() and getBodyType() answer
     * different questions.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "body_type")
    private int bodyType;

    @SerializedName("content")
    @DatabaseField(columnName = "body_content")
    private String bodyContent;

    @SerializedName("nickname")
    @DatabaseField(columnName = "body_nick_name")
    private String bodyNickName;

    @SerializedName("profile")
    @DatabaseField(columnName = "body_profile")
    private String bodyProfile;

    @SerializedName("uuid")
    @DatabaseField(columnName = "body_uuid")
    private String bodyUuid;

    @SerializedName("room_uuid")
    @DatabaseField(columnName = "body_room_uuid")
    private String bodyRoomUuid;

    /**
     * Has a getter but no setter, so only Gson while parsing, or ORMLite through the field itself,
     * fills it.
     */
    @SerializedName("uids")
    @DatabaseField(columnName = "body_uids")
    private String bodyUids;

    /**
     * Width and height stay 0 when the body has no image keys, so code that divides by them must
     * check for 0 first, for example when it computes an aspect ratio.
     */
    @SerializedName("image_width")
    @DatabaseField(columnName = "body_image_width")
    private int bodyImageWidth;

    @SerializedName("image_height")
    @DatabaseField(columnName = "body_image_height")
    private int bodyImageHeight;

    @SerializedName("voice_length")
    @DatabaseField(columnName = "body_voice_length")
    private int bodyVoiceLength;

    /**
     * Not read from JSON; the device sets this and currentUserId so that rows can be filtered per
     * contact and per logged-in user.
     */
    @DatabaseField(columnName = "contact_id")
    private int contactId;

    @DatabaseField(columnName = "current_user_id")
    private int currentUserId;

    @DatabaseField(columnName = "delivery_status")
    private int deliveryStatus;

    /**
     * Local flags: fromMe marks messages sent from this device, and atMe is set through setIsAtMe,
     * whose name differs from the getter's.
     */
    @DatabaseField(columnName = "from_me")
    private boolean fromMe;

    @DatabaseField(columnName = "at_me")
    private boolean atMe;

    @DatabaseField(columnName = "group_name")
    private String groupName;

    @DatabaseField(columnName = "local_path")
    private String localPath;

    @DatabaseField(columnName = "real_time")
    private Date realTime;

    /**
     * Has a setter but no getter here, so it is only ever read back through the column.
     */
    @DatabaseField(columnName = "hide_recent_flag")
    private boolean hideRecentFlag;

    @DatabaseField(columnName = "unread_count")
    private int unreadCount;

    /**
     * Set when the room of the message is left or deleted; only queries and column updates use it.
     */
    @DatabaseField(columnName = "disable")
    private boolean disable;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns chatType, the "chat" or "groupchat" value, not the body's integer type, despite the
     * getter's name.
     */
    public String getType() {
        return chatType;
    }

    public void setType(String chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getBodyAppId() {
        return bodyAppId;
    }

    public void setBodyAppId(int bodyAppId) {
        this.bodyAppId = bodyAppId;
    }

    public int getBodyClassId() {
        return bodyClassId;
    }

    public void setBodyClassId(int bodyClassId) {
        this.bodyClassId = bodyClassId;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getBodyNickName() {
        return bodyNickName;
    }

    public void setBodyNickName(String bodyNickName) {
        this.bodyNickName = bodyNickName;
    }

    public String getBodyProfile() {
        return bodyProfile;
    }

    public void setBodyProfile(String bodyProfile) {
        this.bodyProfile = bodyProfile;
    }

    public String getBodyUuid() {
        return bodyUuid;
    }

    public void setBodyUuid(String bodyUuid) {
        this.bodyUuid = bodyUuid;
    }

    public String getBodyRoomUuid() {
        return bodyRoomUuid;
    }

    public void setBodyRoomUuid(String bodyRoomUuid) {
        this.bodyRoomUuid = bodyRoomUuid;
    }

    public String getBodyUids() {
        return bodyUids;
    }

    public int getBodyImageWidth() {
        return bodyImageWidth;
    }

    public void setBodyImageWidth(int bodyImageWidth) {
        this.bodyImageWidth = bodyImageWidth;
    }

    public int getBodyImageHeight() {
        return bodyImageHeight;
    }

    public void setBodyImageHeight(int bodyImageHeight) {
        this.bodyImageHeight = bodyImageHeight;
    }

    public int getBodyVoiceLength() {
        return bodyVoiceLength;
    }

    public void setBodyVoiceLength(int bodyVoiceLength) {
        this.bodyVoiceLength = bodyVoiceLength;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public boolean isAtMe() {
        return atMe;
    }

    /**
     * Named setIsAtMe while the getter is isAtMe, so callers and reflection-based tools must use
     * this exact name.
     */
    public void setIsAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Date getRealTime() {
        return realTime;
    }

    public void setRealTime(Date realTime) {
        this.realTime = realTime;
    }

    public void setHideRecentFlag(boolean hideRecentFlag) {
        this.hideRecentFlag = hideRecentFlag;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
