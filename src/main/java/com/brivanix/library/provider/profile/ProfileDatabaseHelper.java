/*
 * Opens the profile SQLite database and defines its two tables, fans and subscribes, whose column
 * lists are built from the FansColumns and SubscribesColumns constants. getInstance hands every
 * caller one shared helper, and ProfileProvider opens the database through it. The tables are
 * built once, when the database file is first created, and nothing migrates them later.
 */
package com.brivanix.library.provider.profile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_FANS = "table_fans";
    public static final String TABLE_SUBSCRIBES = "table_subscribes";

    private static final String DB_NAME = "db_profile";
    private static final int DB_VERSION = 1;

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static ProfileDatabaseHelper instance = null;

    /**
     * Double-checked creation: the outer test skips locking once the helper exists, and the inner
     * test stops two threads that both passed the outer test from each building one. Only the
     * first caller's context is used; contexts passed on later calls are ignored.
     */
    public static ProfileDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ProfileDatabaseHelper.class) {
                if (instance == null) {
                    instance = new ProfileDatabaseHelper(context, DB_NAME, DB_VERSION);
                }
            }
        }
        return instance;
    }

    private ProfileDatabaseHelper(Context context, String name, int version) {
        // A null cursor factory makes queries return the default SQLite cursors.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first means onCreate always leaves empty tables with the current layout,
        // whatever already exists under these names.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FANS);
        db.execSQL(createFansTable());

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIBES);
        db.execSQL(createSubscribesTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String createFansTable() {
        // There is no PRIMARY KEY or UNIQUE column, so a replace() into this table always adds a
        // row and the same id can appear twice. The declared type LONG contains none of SQLite's
        // affinity keywords, so those columns get NUMERIC affinity.
        return "CREATE TABLE " + TABLE_FANS +
                " (" + FansColumns.ID + " TEXT" +
                ", " + FansColumns.AVATAR + " TEXT" +
                ", " + FansColumns.DISPLAY_NAME + " TEXT" +
                ", " + FansColumns.GENDER + " TEXT" +
                ", " + FansColumns.SIGNATURE + " TEXT" +
                ", " + FansColumns.RECOMMEND_NUM + " LONG" +
                ", " + FansColumns.FANS_NUM + " LONG" +
                ", " + FansColumns.PRAISE_NUM + " LONG" +
                ", " + FansColumns.RELATION + " INTEGER" +
                ")";
    }

    private String createSubscribesTable() {
        // Each row carries a type code plus a group of user columns and a group of album columns,
        // side by side in the same row.
        return "CREATE TABLE " + TABLE_SUBSCRIBES +
                " (" + SubscribesColumns.TYPE + " INTEGER" +
                ", " + SubscribesColumns.USER_ID + " TEXT" +
                ", " + SubscribesColumns.USER_NAME + " TEXT" +
                ", " + SubscribesColumns.USER_AVATAR + " TEXT" +
                ", " + SubscribesColumns.USER_GENDER + " TEXT" +
                ", " + SubscribesColumns.USER_SIGNATURE + " TEXT" +
                ", " + SubscribesColumns.USER_RECOMMEND_NUM + " LONG" +
                ", " + SubscribesColumns.USER_SUBS_NUM + " LONG" +
                ", " + SubscribesColumns.USER_PRAISE_NUM + " LONG" +
                ", " + SubscribesColumns.USER_RELATION + " INTEGER" +
                ", " + SubscribesColumns.ALBUM_ID + " TEXT" +
                ", " + SubscribesColumns.ALBUM_NAME + " TEXT" +
                ", " + SubscribesColumns.ALBUM_THUMB + " TEXT" +
                ", " + SubscribesColumns.ALBUM_DESC  + " TEXT" +
                ", " + SubscribesColumns.ALBUM_RECOMMEND_NUM + " LONG" +
                ", " + SubscribesColumns.ALBUM_SUBS_NUM + " LONG" +
                ", " + SubscribesColumns.ALBUM_PRAISE_NUM + " LONG" +
                ", " + SubscribesColumns.ALBUM_RELATION + " INTEGER" +
                ")";
    }
}
