package com.renvenia.bean.data;

/**
 * A comment or praise on one of the user's footprints.
 */
public class FootpointMessage {

    public static class Cover {
        public String photo;
    }

    public String type;
    /** Unix seconds. */
    public String dateline;
    public int footprintId;
    public String link;
    public String content;
    public EduUser user;
    public Photo photo;
    public Cover cover;
}
