package com.renvenia.bean.data;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the older app version kept it. Its JSON reads as a Contact, so the names they share
 * use the Contact keys.
 */
public class EduUser {
    public String id;
    public String name;
    public String type;
    @SerializedName("app_id")
    public String appId;
    public String userId;
    @SerializedName("screen_name")
    public String screenName;
    public Photo photo;
    public Photo avatar;
}
