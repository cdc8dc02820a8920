/*
 * Favourites live in one SQLite table in collection.db, and every query, insert, update and delete
 * goes straight to that table with the caller's selection. The Uri argument is never read, so any
 * Uri sent here addresses the same table. The database opens on the first call that needs it, not
 * in onCreate.
 */
package com.renvenia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The user's favourites kept offline: one row per favourite, with the columns the list searches
 * and the favourite itself as JSON.
 */
public class CollectionProvider extends ContentProvider {

    public static final String AUTHORITY = "com.renvenia.russula.collection";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

    private static final String TABLE = "favorites";

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Building the helper opens nothing; the first getReadableDatabase or getWritableDatabase
        // call opens the file and runs DbHelper.onCreate when it does not exist yet.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.renvenia.favorite";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1; raising it makes onUpgrade run on devices that have the older file.
            super(context, "collection.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, currentUserId TEXT, "
                    + "favoriteId TEXT, dateline TEXT, userName TEXT, title TEXT, sub_title TEXT, jsonContent TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every stored favourite, and onCreate then makes an empty
            // table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
