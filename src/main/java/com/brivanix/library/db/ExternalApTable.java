package com.brivanix.library.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Access points outside the app's own that were seen in scans, with a score: how often the
 * device connected to each. Rows are keyed by SSID and BSSID.
 */
public class ExternalApTable {
    private static final String DB_NAME = "external_ap.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "external_ap";

    private final SQLiteOpenHelper helper;

    public ExternalApTable(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (ssid TEXT NOT NULL, bssid TEXT NOT NULL, "
                        + "score INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, PRIMARY KEY (ssid, bssid))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    private void record(SQLiteDatabase db, String ssid, String bssid) {
        db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (ssid, bssid) VALUES (?, ?)",
                new Object[]{ssid, bssid});
        db.execSQL("UPDATE " + TABLE + " SET seen = ? WHERE ssid = ? AND bssid = ?",
                new Object[]{System.currentTimeMillis(), ssid, bssid});
    }

    /**
     * Records an access point seen in a scan and returns its score, 0 for a new one.
     */
    public synchronized int updateScore(String ssid, String bssid) {
        if (ssid == null || bssid == null) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        record(db, ssid, bssid);
        Cursor c = db.rawQuery("SELECT score FROM " + TABLE + " WHERE ssid = ? AND bssid = ?",
                new String[]{ssid, bssid});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The device connected to this access point: its score goes up by one.
     */
    public synchronized void save(String ssid, String bssid) {
        if (ssid == null || bssid == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        record(db, ssid, bssid);
        db.execSQL("UPDATE " + TABLE + " SET score = score + 1 WHERE ssid = ? AND bssid = ?",
                new Object[]{ssid, bssid});
    }

    public synchronized void close() {
        helper.close();
    }
}
