package com.brivanix.library.xmpp.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DomainProvider extends ContentProvider {
    private static final String CONTENT_TYPE_DIR = "vnd.brivanix.cursor.dir/domain";
    private static final int MATCH_DOMAINS = 1;
    private static final int MATCH_DOMAIN_ID = 2;

    private static final UriMatcher URI_MATCHER;
    private static final String[] PROJECTION_DOMAIN = new String[]{
            DomainColumns.COLUMN_UID,
            DomainColumns.COLUMN_DOMAIN
    };

    private SQLiteOpenHelper dbHelper;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Registers only the bare table path, with code 1, which equals MATCH_DOMAINS. A path with
        // an appended row id gets NO_MATCH.
        URI_MATCHER.addURI(DomainColumns.AUTHORITY, DomainColumns.TABLE_NAME, 1);
    }

    public static final class DomainColumns {
        public static final String AUTHORITY = "com.brivanix.domain";
        public static final String TABLE_NAME = "domain";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_DOMAIN = "domain";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_NAME);

    }

    private class DomainDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "domain.db";
        private static final int DB_VERSION = 100;

        public DomainDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS domain");
            db.execSQL("CREATE TABLE domain(_id INTEGER PRIMARY KEY autoincrement,uid TEXT,domain TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Repeats the drop-and-create of onCreate, so any change of DB_VERSION discards every
            // stored row instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS domain");
            db.execSQL("CREATE TABLE domain(_id INTEGER PRIMARY KEY autoincrement,uid TEXT,domain TEXT)");
        }

    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper, with no disk access here; returning true marks the provider
        // as loaded.
        dbHelper = new DomainDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DOMAINS:
                qb.setTables(DomainColumns.TABLE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The caller's projection, selection and sort order go straight to the builder, and a null
        // projection returns all three columns.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DOMAINS:
                return CONTENT_TYPE_DIR;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri = null;
        SQLiteDatabase db;
        long rowId;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DOMAINS:
                db = dbHelper.getWritableDatabase();
                rowId = db.insert(DomainColumns.TABLE_NAME, null, values);
                if (rowId >= 0) {
                    insertedUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always reports zero rows and leaves the table untouched, whatever the URI or selection.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Like delete, returns zero without touching the database or checking the URI.
        return 0;
    }
}
