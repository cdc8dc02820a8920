/*
 * Maps a favorites list: each Favorite carries an id, type, link, subtitle, long dateline, a cover
 * in AppShowAppHomeResponse.Category.Cover shape and its user parsed as a whole UsersShowResponse.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FavoritesShowFavoritesResponse extends InterfaceResponse implements Serializable {
    /**
     * A favorite; type ("footprint", "class_flip", "class_article", "article") tells what link opens.
     */
    public static class Favorite implements Serializable {
        @SerializedName("id")
        private int id;

        /**
         * type is kept as a raw string; nothing here limits it to known values or checks that link
         * matches it.
         */
        @SerializedName("type")
        private String type;

        @SerializedName("link")
        private String link;

        @SerializedName("subtitle")
        private String subtitle;

        @SerializedName("dateline")
        private long dateline;

        @SerializedName("cover")
        private AppShowAppHomeResponse.Category.Cover cover;

        @SerializedName("user")
        private UsersShowResponse user;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public long getDateline() {
            return dateline;
        }

        public AppShowAppHomeResponse.Category.Cover getCover() {
            return cover;
        }

        public UsersShowResponse getUser() {
            return user;
        }
    }

    /**
     * Despite its singular key, favorite holds the whole array; Gson reads each element into the
     * static nested Favorite, which the create-footprint reply subclasses to reuse these keys.
     */
    @SerializedName("favorite")
    private List<Favorite> favorite;

    public List<Favorite> getFavorite() {
        return favorite;
    }
}
