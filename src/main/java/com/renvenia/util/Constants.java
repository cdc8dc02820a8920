package com.renvenia.util;

public class Constants {

    /** The columns of the CollectionProvider favourites table that MyCollectionsListActivity writes and reads. */
    public static final String[] favoriteFieldNames = {"currentUserId", "favoriteId", "dateline", "userName", "title", "sub_title", "jsonContent"};
}
