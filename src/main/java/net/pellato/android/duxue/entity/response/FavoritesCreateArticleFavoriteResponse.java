/*
 * Wraps the reply to creating an article favorite. Gson binds the favorite key to the Favorite
 * type declared in FavoritesCreateFootprintFavoriteResponse, so changing that type changes this
 * reply too.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavoritesCreateArticleFavoriteResponse extends InterfaceResponse
        implements Serializable {

    @SerializedName("favorite")
    private FavoritesCreateFootprintFavoriteResponse.Favorite favorite;

    public FavoritesCreateFootprintFavoriteResponse.Favorite getFavorite() {
        return favorite;
    }

    public void setFavorite(final FavoritesCreateFootprintFavoriteResponse.Favorite favorite) {
        this.favorite = favorite;
    }

}
