package com.renvenia.bean.data;

/**
 * Image URLs of a user or an attachment.
 */
public class Photo {
    public String small;
    public String large;
    public String smallUrl;
    public String photoUrl;
}
