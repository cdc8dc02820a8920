/*
 * Describes a user as both a Gson reply and an OrmLite row shape. Each field carries a JSON key
 * for parsing and a column name for storing, so one object read from the server can be saved
 * unchanged. The nested Avatar holds small and large image strings and is stored in a single
 * column as Java-serialized bytes. Getters and setters do no checks or conversions.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A user as the server sends it; footprints, comments and praises carry it, and bean.Contact
 * extends it. The columns are Contact's table columns: this class itself is no table.
 */
public class UsersShowResponse extends InterfaceResponse implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after fields are added or
     * removed; without it, Java would compute an id that changes with the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Avatar declares no serialVersionUID, so its computed id changes whenever the class changes,
     * and bytes already stored in the avatar column would then fail to read back. It must stay
     * Serializable for the SERIALIZABLE column type.
     */
    public class Avatar implements Serializable {
        @SerializedName("small")
        private String small;

        @SerializedName("large")
        private String large;

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }
    }

    /**
     * The server id; the column is "contact_id" because Contact rows have their own local key.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "contact_id")
    private int id;

    @SerializedName("uuid")
    @DatabaseField(columnName = "uuid")
    private String uuid;

    @SerializedName("screen_name")
    @DatabaseField(columnName = "screen_name")
    private String screenName;

    /**
     * 1 teacher, 2 parent or student, 3 chat room.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private int type;

    /**
     * DataType.SERIALIZABLE makes OrmLite write the whole Avatar object as one serialized value
     * rather than as separate columns, so its small and large strings can't be queried in SQL.
     */
    @SerializedName("avatar")
    @DatabaseField(columnName = "avatar", dataType = DataType.SERIALIZABLE)
    private Avatar avatar;

    /**
     * Primitive fields such as appId stay 0 when their key is missing from the JSON, so 0 can mean
     * either absent or a real value.
     */
    @SerializedName("app_id")
    @DatabaseField(columnName = "app_id")
    private int appId;

    @SerializedName("telephone")
    @DatabaseField(columnName = "telephone")
    private String telephone;

    @SerializedName("email")
    @DatabaseField(columnName = "email")
    private String email;

    @SerializedName("sign")
    @DatabaseField(columnName = "sign")
    private String sign;

    /**
     * gender is kept as text, unlike the numeric type, so callers compare it as a string.
     */
    @SerializedName("gender")
    @DatabaseField(columnName = "gender")
    private String gender;

    @SerializedName("background")
    @DatabaseField(columnName = "background")
    private String background;

    @SerializedName("location")
    @DatabaseField(columnName = "location")
    private String location;

    /**
     * locationId is a string, not a number, both in the JSON and in the column.
     */
    @SerializedName("location_id")
    @DatabaseField(columnName = "location_id")
    private String locationId;

    @SerializedName("qq")
    @DatabaseField(columnName = "qq")
    private String qq;

    /**
     * The JSON key and the column are create_at while the field is createdAt; queries must use the
     * column name create_at.
     */
    @SerializedName("create_at")
    @DatabaseField(columnName = "create_at")
    private long createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
