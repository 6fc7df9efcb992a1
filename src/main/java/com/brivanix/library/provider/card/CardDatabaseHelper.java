/*
 * Creates and opens the card_center SQLite database with five tables (album_cards, favor_cards,
 * hot_cards, rec_cards and subs_cards), all built from one column list by buildCreateTableSql. One
 * lazily created instance is shared through getInstance, and CardProvider maps each of its URI
 * paths onto one of these tables.
 */
package com.brivanix.library.provider.card;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CardDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "card_center";
    private static final int DB_VERSION = 1;

    public static final String ALBUM_CARDS = "album_cards";
    public static final String FAVOR_CARDS = "favor_cards";
    public static final String HOT_CARDS = "hot_cards";
    public static final String REC_CARDS = "rec_cards";
    public static final String SUBS_CARDS = "subs_cards";
    /**
     * ALL_CARDS is never created as a table; CardProvider uses it as a marker that means delete
     * from all five tables.
     */
    public static final String ALL_CARDS = "all_cards";

    public static final int MATCH_ALL = 0;
    public static final int MATCH_ITEM = 1;

    /**
     * Set on the first getInstance call and kept for the process, so later calls ignore their
     * context.
     */
    private static CardDatabaseHelper instance = null;

    public synchronized static CardDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CardDatabaseHelper(context, DB_NAME, DB_VERSION);
        }
        return instance;
    }

    private CardDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // To add a card table, add a name constant, a drop-and-create pair here and the matching
        // paths and cases in CardProvider.
        db.execSQL("DROP TABLE IF EXISTS " + ALBUM_CARDS);
        db.execSQL(buildCreateTableSql(ALBUM_CARDS));

        db.execSQL("DROP TABLE IF EXISTS " + FAVOR_CARDS);
        db.execSQL(buildCreateTableSql(FAVOR_CARDS));

        db.execSQL("DROP TABLE IF EXISTS " + HOT_CARDS);
        db.execSQL(buildCreateTableSql(HOT_CARDS));

        db.execSQL("DROP TABLE IF EXISTS " + REC_CARDS);
        db.execSQL(buildCreateTableSql(REC_CARDS));

        db.execSQL("DROP TABLE IF EXISTS " + SUBS_CARDS);
        db.execSQL(buildCreateTableSql(SUBS_CARDS));
    }

    /**
     * Returns the same CREATE TABLE text for any name, so all five tables have identical columns.
     * id is LONG PRIMARY KEY, which SQLite does not treat as a rowid alias, so replace() detects
     * conflicts on id but returns the rowid.
     */
    private String buildCreateTableSql(String tableName) {
        return "CREATE TABLE " + tableName
                + " (" + CardColumns.ID + " LONG PRIMARY KEY, "
                + CardColumns.CREATE_TIME + " LONG, "
                + CardColumns.TYPE + " INTEGER, "
                + CardColumns.THUMB + " TEXT, "
                + CardColumns.USER_ID + " TEXT, "
                + CardColumns.USER_AVATAR + " TEXT, "
                + CardColumns.USER_NAME + " TEXT, "
                + CardColumns.VIDEO_TITLE + " TEXT, "
                + CardColumns.VIDEO_URL + " TEXT, "
                + CardColumns.VIDEO_PLAY_NUM + " LONG, "
                + CardColumns.PRAISE_NUM + " LONG, "
                + CardColumns.IS_SUB + " INTEGER, "
                + CardColumns.IS_PRAISE + " INTEGER, "
                + CardColumns.IS_FAVOR + " INTEGER, "
                + CardColumns.CHANNEL_ID + " TEXT, "
                + CardColumns.ALBUM_ID + " LONG, "
                + CardColumns.ALBUM_NAME + " TEXT, "
                + CardColumns.ALBUM_DESC + " TEXT, "
                + CardColumns.ALBUM_SUBS_NUM + " LONG ) ";
    }

    /**
     * Empty, so raising DB_VERSION leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
