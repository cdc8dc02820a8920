package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * The favorite created for a flip, as for a footprint.
 */
public class FavoritesCreateFlipFavoriteResponse extends FavoritesCreateFootprintFavoriteResponse implements Serializable {
}
