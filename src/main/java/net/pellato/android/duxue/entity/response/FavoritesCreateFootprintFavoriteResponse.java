package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The favorite just created, of the shape of the favorites list's rows.
 */
public class FavoritesCreateFootprintFavoriteResponse extends InterfaceResponse implements Serializable {
    public static class Favorite extends FavoritesShowFavoritesResponse.Favorite {
    }

    @SerializedName("favorite")
    private Favorite favorite;

    public Favorite getFavorite() {
        return favorite;
    }
}
