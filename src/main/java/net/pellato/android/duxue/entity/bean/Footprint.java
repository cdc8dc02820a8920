/*
 * Holds one post record that is both parsed from JSON with Gson, through the @SerializedName keys,
 * and saved as a table row with ORMLite, through the @DatabaseField columns. The nested comment,
 * praise, attachment and user values are stored as Java-serialized blobs, each in a single column.
 * appId, currentUserId, isSync, localAttachments, hasLocalAttachments and isUnfinished are stored
 * but have no JSON key. isFullText, commentCount and praiseCount have no column, so they only live
 * in memory or in Java serialization. The class only holds values; it derives nothing from them.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.entity.response.UsersShowResponse;

public class Footprint implements Serializable{

    public static class COLUMN_NAME {
        public static final String ID = "id";
        public static final String USER = "user";
        public static final String APP_ID = "app_id";
        public static final String DETAIL = "detail";
        public static final String SHORT_URL = "short_url";
        public static final String IS_ATTACH = "is_attach";
        public static final String IS_PRAISE = "is_praise";
        public static final String IS_FAVORITE = "is_favorite";
        public static final String DATELINE = "dateline";
        public static final String CURRENT_USER_ID = "current_user_id";
        public static final String UPDATE_TIME = "update_time";
        public static final String CLASS_ID = "class_id";
        public static final String IS_SYNC = "is_sync";
        public static final String ATTACHMENTS = "attachments";
        public static final String PRAISES = "praises";
        public static final String COMMENTS = "comments";
        public static final String ATTACH_NUM = "attach_num";
        public static final String LOCAL_ATTACHMENTS = "local_attachments";
        public static final String HAS_LOCAL_ATTACHMENTS = "has_local_attachments";
        public static final String IS_UNFINISHED = "is_unfinished";
        public static final String IS_SHARE = "is_share";
    }

    /**
     * Element type of the comments list. It is filled from JSON and saved as part of the
     * serialized ArrayList in the comments column, so its fields form part of that stored blob. As
     * a non-static inner class, each instance holds a reference to an enclosing Footprint.
     */
    public class Comment implements Serializable{

        @SerializedName("id")
        private int id;

        @SerializedName("user")
        private UsersShowResponse user;

        /**
         * Uses its own JSON key, separate from user. Gson leaves it null when the key is absent.
         */
        @SerializedName("reply_user")
        private UsersShowResponse replyUser;

        @SerializedName("detail")
        private String detail;

        @SerializedName("dateline")
        private long dateline;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public UsersShowResponse getUser() {
            return user;
        }

        public void setUser(UsersShowResponse user) {
            this.user = user;
        }

        public UsersShowResponse getReplyUser() {
            return replyUser;
        }

        public void setReplyUser(UsersShowResponse replyUser) {
            this.replyUser = replyUser;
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

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }
    }

    /**
     * Element type of the praises list. Like Comment, it is saved inside the Java-serialized
     * praises column.
     */
    public class Praise implements Serializable{
        @SerializedName("id")
        private int id;

        @SerializedName("user")
        private UsersShowResponse user;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public UsersShowResponse getUser() {
            return user;
        }

        public void setUser(UsersShowResponse user) {
            this.user = user;
        }
    }

    /**
     * Holds three strings under the JSON keys small, middle and large. It has no accessors and no
     * field in Footprint uses this type, so only reflection reaches these values.
     */
    public class Attach implements Serializable{
        @SerializedName("small")
        private String small;

        @SerializedName("middle")
        private String middle;

        @SerializedName("large")
        private String large;
    }

    /**
     * The two values used by the int isAttach flag. An int other than 1 or 0 matches neither
     * constant.
     */
    public final static int IS_ATTACH_TRUE = 1;
    public final static int IS_ATTACH_FALSE = 0;

    /**
     * Fixes the Java serialization version. A serialized Footprint with a different value fails to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -398587423458808859L;

    /**
     * Local primary key that ORMLite assigns on insert. It is 0 until the row is created and is
     * separate from the server id.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Server id from JSON "id", stored without a unique constraint, so the same server id can be
     * saved in several rows.
     */
    @SerializedName("id")
    @DatabaseField(columnName = COLUMN_NAME.ID)
    private int id;

    /**
     * Stored as a serialized blob, which requires UsersShowResponse to stay Serializable. Changing
     * that class can stop existing rows from loading.
     */
    @SerializedName("user")
    @DatabaseField(columnName = COLUMN_NAME.USER, dataType = DataType.SERIALIZABLE)
    private UsersShowResponse user;

    /**
     * No JSON key, so a parsed response leaves this at 0 until it is set.
     */
    @DatabaseField(columnName = COLUMN_NAME.APP_ID)
    private int appId;

    @SerializedName("detail")
    @DatabaseField(columnName = COLUMN_NAME.DETAIL)
    private String detail;

    @SerializedName("short_url")
    @DatabaseField(columnName = COLUMN_NAME.SHORT_URL)
    private String shortUrl;

    @SerializedName("is_share")
    @DatabaseField(columnName = COLUMN_NAME.IS_SHARE)
    private boolean isShare;

    /**
     * An int rather than a boolean; compare it against IS_ATTACH_TRUE or IS_ATTACH_FALSE.
     */
    @SerializedName("is_attach")
    @DatabaseField(columnName = COLUMN_NAME.IS_ATTACH)
    private int isAttach;

    /**
     * The JSON key "attachs" differs from the column name "attachments". The whole list goes into
     * one column, so queries cannot filter on single attachments.
     */
    @SerializedName("attachs")
    @DatabaseField(columnName = COLUMN_NAME.ATTACHMENTS, dataType = DataType.SERIALIZABLE)
    private ArrayList<ImageAttachment> attachments;

    @SerializedName("is_praise")
    @DatabaseField(columnName = COLUMN_NAME.IS_PRAISE)
    private boolean isPraise;

    @SerializedName("praises")
    @DatabaseField(columnName = COLUMN_NAME.PRAISES, dataType = DataType.SERIALIZABLE)
    private ArrayList<Praise> praises;

    @SerializedName("is_favorite")
    @DatabaseField(columnName = COLUMN_NAME.IS_FAVORITE)
    private boolean isFavorite;

    /**
     * Saved as one serialized list, with each Comment also carrying its enclosing Footprint
     * reference.
     */
    @SerializedName("comments")
    @DatabaseField(columnName = COLUMN_NAME.COMMENTS, dataType = DataType.SERIALIZABLE)
    private ArrayList<Comment> comments;

    @SerializedName("dateline")
    @DatabaseField(columnName = COLUMN_NAME.DATELINE)
    private long dateline;

    /**
     * No JSON key; it is stored with each row and must be set explicitly after parsing.
     */
    @DatabaseField(columnName = COLUMN_NAME.CURRENT_USER_ID)
    private int currentUserId;

    @SerializedName("update_time")
    @DatabaseField(columnName = COLUMN_NAME.UPDATE_TIME)
    private long updateTime;

    @SerializedName("class_id")
    @DatabaseField(columnName = COLUMN_NAME.CLASS_ID)
    private int classId;

    /**
     * 是否同步到服务器
     */
    @DatabaseField(columnName = COLUMN_NAME.IS_SYNC)
    private boolean isSync;

    /**
     * SDCard本地图片
     */
    @DatabaseField(columnName = COLUMN_NAME.LOCAL_ATTACHMENTS, dataType = DataType.SERIALIZABLE)
    private ArrayList<ImageAttachment> localAttachments;

    /**
     * Stored apart from localAttachments. Nothing in this class keeps the flag in step with that
     * list, so callers must set both.
     */
    @DatabaseField(columnName = COLUMN_NAME.HAS_LOCAL_ATTACHMENTS)
    private boolean hasLocalAttachments;

    /**
     * 是否为草稿
     */
    @DatabaseField(columnName = COLUMN_NAME.IS_UNFINISHED)
    private boolean isUnfinished;

    /**
     * Read from JSON "attach_num" and stored as given; it is not computed from attachments.size().
     */
    @SerializedName("attach_num")
    @DatabaseField(columnName = COLUMN_NAME.ATTACH_NUM)
    private int attachNumber;

    /**
     * No column and no JSON key, so it is false after each load from the table or from JSON. It is
     * not transient, so Java serialization carries it.
     */
    private boolean isFullText;

    /**
     * Comment and praise counts, kept up to date locally when a comment or praise is added or
     * removed. Not stored in the table.
     */
    @SerializedName("comment_count")
    private int commentCount;

    /**
     * Like commentCount, it defaults to 0 when the JSON key is missing.
     */
    @SerializedName("praise_count")
    private int praiseCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UsersShowResponse getUser() {
        return user;
    }

    public void setUser(UsersShowResponse user) {
        this.user = user;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getIsAttach() {
        return isAttach;
    }

    public void setIsAttach(int isAttach) {
        this.isAttach = isAttach;
    }

    public ArrayList<ImageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<ImageAttachment> attachments) {
        this.attachments = attachments;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public ArrayList<Praise> getPraises() {
        return praises;
    }

    public void setPraises(ArrayList<Praise> praises) {
        this.praises = praises;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public boolean isFullText() {
        return isFullText;
    }

    public void setIsFullText(boolean isFullText) {
        this.isFullText = isFullText;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * Returns 0 for an object that has not been inserted yet.
     */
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

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isUnfinished() {
        return isUnfinished;
    }

    public void setIsUnfinished(boolean isUnfinished) {
        this.isUnfinished = isUnfinished;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    public ArrayList<ImageAttachment> getLocalAttachments() {
        return localAttachments;
    }

    public void setLocalAttachments(ArrayList<ImageAttachment> localAttachments) {
        this.localAttachments = localAttachments;
    }

    public boolean isHasLocalAttachments() {
        return hasLocalAttachments;
    }

    public void setHasLocalAttachments(boolean hasLocalAttachments) {
        this.hasLocalAttachments = hasLocalAttachments;
    }

    public int getAttachNumber() {
        return attachNumber;
    }

    public void setAttachNumber(int attachNumber) {
        this.attachNumber = attachNumber;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    /**
     * Read from JSON "is_share" and stored in its own column.
     */
    public boolean isShare() {
        return isShare;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }
}
