/*
 * Creates and opens the album_center SQLite database, which holds one albums table whose columns
 * come from AlbumColumns. One helper instance is shared through getInstance, so AlbumProvider and
 * any other caller reuse the same open database.
 */
package com.brivanix.library.provider.album;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlbumDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "album_center";
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "albums";

    /**
     * Set on the first getInstance call and kept for the life of the process, so later calls
     * ignore their context argument.
     */
    private static AlbumDatabaseHelper instance = null;

    public synchronized static AlbumDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumDatabaseHelper(context, DB_NAME, DB_VERSION);
        }
        return instance;
    }

    private AlbumDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // ID is declared LONG PRIMARY KEY, not INTEGER PRIMARY KEY, so SQLite keeps it apart from
        // the rowid: replace() detects conflicts on id but returns the rowid.
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " (" + AlbumColumns.ID + " LONG PRIMARY KEY, "
                + AlbumColumns.NAME + " TEXT, "
                + AlbumColumns.DESC + " TEXT, "
                + AlbumColumns.THUMB + " TEXT, "
                + AlbumColumns.SUB_NUM + " LONG, "
                + AlbumColumns.LIKE_NUM + " LONG, "
                + AlbumColumns.USER_ID + " TEXT, "
                + AlbumColumns.IS_SUB + " INTEGER, "
                + AlbumColumns.VIDEO_NUM + " LONG, "
                + AlbumColumns.IS_NEW + " INTEGER ) ");
    }

    /**
     * Does nothing, so raising DB_VERSION leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
