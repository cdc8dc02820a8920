/*
 * Describes one push message that is parsed from JSON by Gson and saved as a row by ORMLite. Each
 * row is keyed by a generated _id. The pair appId and currentUserId carries a combined unique
 * constraint. currentUserId, isNotified and relateId have no JSON key, so they must be set after
 * parsing. type holds a plain string that is expected to match one of the TYPE constants.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class PushNotification implements Serializable {


    private static final long serialVersionUID = 3194938033206267787L;

    /**
     * Expected values of the type field. type is a plain String, so a value outside this set is
     * stored and returned unchanged.
     */
    public class TYPE {
        public static final String HOMEWORK = "homework";
        public static final String SCHOOL_NEWS = "school_news";
        public static final String CLASS_MESSAGE = "class_message";
        public static final String STUDENT_LEAVE = "student_leave_message";
        public static final String CHAT = "chat";
        public static final String GROUP_CHAT = "groupchat";
    }

    /**
     * Column names for the fields below. _ID matches the default column name of the generated key
     * field.
     */
    public static final class COLUMN_NAME {
        public static final String _ID = "_id";
        public static final String APP_ID = "app_id";
        public static final String CURRENT_USER_ID = "current_user_id";
        public static final String CLASS_ID = "class_id";
        public static final String TYPE = "type";
        /**
         * FROM is an SQL keyword, so raw SQL that uses this column has to quote the name.
         */
        public static final String FROM = "from";
        public static final String MESSAGE_ID = "message_id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String DATELINE = "dateline";
        public static final String IS_NOTIFIED = "is_notified";
        public static final String RELATE_ID = "relate_id";
    }

    /**
     * Generated key that ORMLite sets on insert. It is 0 before the row is created.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * uniqueCombo on both appId and currentUserId makes the pair unique across the table. For
     * example, a second row with appId 3 and currentUserId 7 is rejected, while appId 3 with
     * currentUserId 8 is allowed.
     */
    @SerializedName("app_id")
    @DatabaseField(columnName = COLUMN_NAME.APP_ID, uniqueCombo = true)
    private int appId;

    /**
     * Has no JSON key, so parsed objects hold 0 until set. Because it belongs to the unique pair,
     * two unset rows with the same appId would collide.
     */
    @DatabaseField(columnName = COLUMN_NAME.CURRENT_USER_ID, uniqueCombo = true)
    private int currentUserId;

    @SerializedName("class_id")
    @DatabaseField(columnName = COLUMN_NAME.CLASS_ID)
    private int classId;

    @SerializedName("type")
    @DatabaseField(columnName = COLUMN_NAME.TYPE)
    private String type;

    @SerializedName("from")
    @DatabaseField(columnName = COLUMN_NAME.FROM)
    private String from;

    /**
     * Kept as a String, unlike the int ids in this class.
     */
    @SerializedName("message_id")
    @DatabaseField(columnName = COLUMN_NAME.MESSAGE_ID)
    private String messageId;

    @SerializedName("title")
    @DatabaseField(columnName = COLUMN_NAME.TITLE)
    private String title;

    @SerializedName("content")
    @DatabaseField(columnName = COLUMN_NAME.CONTENT)
    private String content;

    @SerializedName("dateline")
    @DatabaseField(columnName = COLUMN_NAME.DATELINE)
    private long dateline;

    /**
     * Has no JSON key and starts false after parsing.
     */
    @DatabaseField(columnName = COLUMN_NAME.IS_NOTIFIED)
    private boolean isNotified;

    @DatabaseField(columnName = COLUMN_NAME.RELATE_ID)
    private int relateId;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public boolean isNotified() {
        return isNotified;
    }

    public void setIsNotified(boolean isNotified) {
        this.isNotified = isNotified;
    }

    public int getRelateId() {
        return relateId;
    }

    public void setRelateId(int relateId) {
        this.relateId = relateId;
    }
}
