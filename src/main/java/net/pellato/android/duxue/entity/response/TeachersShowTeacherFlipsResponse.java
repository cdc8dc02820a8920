/*
 * Maps a teacher's flips into SchoolClassFlip entries. Each entry joins the flip's detail text,
 * cover URL, author name and avatar, a long dateline, praise and favorite counts with int flags, a
 * short URL, an Attach holding one URL, and the target classes as
 * TeachersShowTeacherClassesResponse.Clazz pairs. Setters on the counts, flags and cover let
 * callers change a parsed flip in place.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachersShowTeacherFlipsResponse extends InterfaceResponse implements Serializable {
    /**
     * A teacher's video ("flip") published to classes.
     */
    public class SchoolClassFlip implements Serializable {
        /**
         * The video.
         */
        public class Attach implements Serializable {
            @SerializedName("url")
            private String url;

            public String getUrl() {
                return url;
            }
        }

        @SerializedName("flip_id")
        private int flipId;

        @SerializedName("detail")
        private String detail;

        @SerializedName("cover_url")
        private String coverUrl;

        @SerializedName("real_name")
        private String realName;

        @SerializedName("avatar")
        private UsersShowResponse.Avatar avatar;

        /**
         * dateline is a long, unlike the int times in the leave and homework replies.
         */
        @SerializedName("dateline")
        private long dateline;

        @SerializedName("praise_count")
        private int praiseCount;

        @SerializedName("favorite_count")
        private int favoriteCount;

        /**
         * is_praise, is_favorite and is_share are ints, not booleans, so Gson accepts 0 or 1 here,
         * where a boolean field would throw on a number.
         */
        @SerializedName("is_praise")
        private int isPraise;

        @SerializedName("is_favorite")
        private int isFavorite;

        @SerializedName("is_share")
        private int isShare;

        @SerializedName("short_url")
        private String shortUrl;

        /**
         * attach is a single object with one url; a missing key leaves null, so read getUrl only
         * after a null check.
         */
        @SerializedName("attach")
        private Attach attach;

        /**
         * classes reuses Clazz, so each target class is bound by id and class_name.
         */
        @SerializedName("classes")
        private List<TeachersShowTeacherClassesResponse.Clazz> classes;

        public List<TeachersShowTeacherClassesResponse.Clazz> getClasses() {
            return classes;
        }

        public int getFlipId() {
            return flipId;
        }

        public String getDetail() {
            return detail;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getRealName() {
            return realName;
        }

        public UsersShowResponse.Avatar getAvatar() {
            return avatar;
        }

        public long getDateline() {
            return dateline;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        /**
         * Counts and flags are set independently; nothing here keeps praiseCount in step with
         * isPraise or favoriteCount with isFavorite.
         */
        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        public void setFavoriteCount(int favoriteCount) {
            this.favoriteCount = favoriteCount;
        }

        public int getIsPraise() {
            return isPraise;
        }

        public void setIsPraise(int isPraise) {
            this.isPraise = isPraise;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }

        public int getIsShare() {
            return isShare;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        public Attach getAttach() {
            return attach;
        }
    }

    /**
     * The key is all lower case, schoolclassflips, while the field is camel case.
     */
    @SerializedName("schoolclassflips")
    private List<SchoolClassFlip> schoolClassFlips;

    public List<SchoolClassFlip> getSchoolClassFlips() {
        return schoolClassFlips;
    }
}
