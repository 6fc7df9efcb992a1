/*
 * Exposes the profile database's fans and subscribes tables as a content provider under two path
 * URIs. Every data method resolves the URI to a table through getTableName and acts only on a
 * match. On a change it notifies the content resolver, so cursors returned by query are refreshed.
 * getType throws for unknown URIs, whereas the data methods return null or 0 for them; insert is
 * the exception, since it throws SQLException.
 */
package com.brivanix.library.provider.profile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ProfileProvider extends ContentProvider {
    private static final String AUTHORITY = "com.brivanix.library.provider.profile";

    /**
     * Match codes returned by sUriMatcher; getType and getTableName switch on them.
     */
    private static final int MATCH_FANS           = 1;
    private static final int MATCH_SUBSCRIBES     = 2;

    private static final String PATH_FANS         = "fans";
    private static final String PATH_SUBSCRIBES   = "subscribes";

    public static final Uri FANS_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_FANS);
    public static final Uri SUBSCRIBES_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_SUBSCRIBES);

    /**
     * The subscribes type ends in "subscribe", not in the path segment "subscribes".
     */
    private static final String TYPE_FANS         = "vnd.brivanix.cursor.dir/" + PATH_FANS;
    private static final String TYPE_SUBSCRIBE    = "vnd.brivanix.cursor.dir/subscribe";

    /**
     * Unmatched URIs give NO_MATCH (-1), which falls to the default branches below.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, PATH_FANS, MATCH_FANS);
        sUriMatcher.addURI(AUTHORITY, PATH_SUBSCRIBES, MATCH_SUBSCRIBES);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only stores the shared helper; the database file is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = ProfileDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri))
        {
            case MATCH_FANS:
                type = TYPE_FANS;
                break;
            case MATCH_SUBSCRIBES:
                type = TYPE_SUBSCRIBE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        // An unknown URI leaves table null, so the method returns a null cursor.
        String table = getTableName(uri);
        if (table != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(table, projection, selection, selectionArgs, null, null,
                    sortOrder);
        }

        if (cursor != null) {
            // The cursor is registered for this URI and its descendants, so insert's notifyChange
            // on uri/rowId also reaches cursors opened on the base URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = -1;
        String table = getTableName(uri);
        if (table != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // replace() returns the new row id, or -1 on failure. Row ids start at 1, so any value
            // of 0 or less below is treated as failure.
            rowId = db.replace(table, null, values);
        }
        if (rowId <= 0) {
            // An unknown URI ends here as well, since rowId stays -1.
            throw new SQLException("Failed to insert row into" + uri);
        }

        Uri itemUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db;
        String table = getTableName(uri);
        long rowId = -1;
        int modifiedRows = 0;
        if (table != null) {
            db = dbHelper.getWritableDatabase();
            // Each item is written on its own with no enclosing transaction, so a failure partway
            // through keeps the rows written before it; only rows with a positive id are counted.
            for (ContentValues item : values) {
                rowId = db.replace(table, null, item);
                if (rowId > 0) modifiedRows++;
            }
        }
        if (modifiedRows > 0) {
            // Only the last item's row id is used: with rows 7, 8 and 9 written, observers get
            // .../fans and .../fans/9.
            Uri itemUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(itemUri, null);
        }
        return modifiedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String table = getTableName(uri);
        if (table == null) return 0;
        // A null selection deletes every row of the table.
        int count = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count = 0;
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it and returns 0.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(uri);
        if (table != null)
            count = db.update(table, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
    /**
     * Maps the fans and subscribes paths to their tables and returns null for any other URI;
     * query, insert, bulkInsert, delete and update all rely on this null to skip the database.
     */
    public String getTableName(Uri uri) {
        String table = null;
        switch (sUriMatcher.match(uri)) {
            case MATCH_FANS:
                table = ProfileDatabaseHelper.TABLE_FANS;
                break;
            case MATCH_SUBSCRIBES:
                table = ProfileDatabaseHelper.TABLE_SUBSCRIBES;
                break;
            default:
                break;
        }
        return table;
    }
}
