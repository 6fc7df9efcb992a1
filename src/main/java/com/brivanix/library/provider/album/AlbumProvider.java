package com.brivanix.library.provider.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class AlbumProvider extends ContentProvider {
    public static final String AUTHORITY = "com.brivanix.album_center";

    private static final String PATH_ALBUM = "album";
    /**
     * The * wildcard matches any single segment of text, so the id segment does not have to be
     * numeric to match.
     */
    private static final String PATH_ALBUM_ID = "album/*";

    private static final int ALBUMS_CODE = 0;
    private static final int ALBUM_ID_CODE = 1;

    private static final String CONTENT_TYPE_DIR = "vnd.brivanix.cursor.dir/album";
    private static final String CONTENT_TYPE_ITEM = "vnd.brivanix.cursor.item/album";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_ALBUM);

    /**
     * URIs not registered below match as NO_MATCH, so query returns null, insert throws
     * SQLException, bulkInsert, delete and update return 0, and getType throws.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, PATH_ALBUM, ALBUMS_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_ALBUM_ID, ALBUM_ID_CODE);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Every provider call shares the helper singleton, and the database is opened on demand by
        // the get*Database call at the start of each operation.
        dbHelper = AlbumDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case ALBUMS_CODE:
                cursor = db.query(AlbumDatabaseHelper.TABLE_NAME, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            // For "album/42" with selection "is_sub=?" and args ["1"], the query runs with
            // "is_sub=? AND id =? " and ["1","42"].
            case ALBUM_ID_CODE:
                cursor = db.query(AlbumDatabaseHelper.TABLE_NAME, projection,
                        appendIdToSelection(selection),
                        appendIdToArgs(selectionArgs, uri.getLastPathSegment()),
                        null, null, sortOrder);
                break;
        }

        if (cursor != null) {
            // Registering on the request URI lets writes that notify this URI reach the observers
            // of the returned cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Unlike the other operations, an unknown URI makes this method throw instead of returning
        // null or 0.
        String type = null;
        switch (URI_MATCHER.match(uri)) {
            case ALBUMS_CODE:
                type = CONTENT_TYPE_DIR;
                break;
            case ALBUM_ID_CODE:
                type = CONTENT_TYPE_ITEM;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = -1;
        switch (URI_MATCHER.match(uri)) {
            case ALBUM_ID_CODE:
                // replace() inserts the row, or deletes any row with the same id and inserts the
                // new one, so inserting an existing album overwrites it; the id is taken from
                // values, not from the URI segment.
                rowId = db.replace(AlbumDatabaseHelper.TABLE_NAME, null, values);
                break;
        }

        // rowId stays -1 for the list path or an unmatched URI, and replace() returns -1 on
        // failure, so all of these cases throw.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into" + uri);
        }

        // The request URI is returned as given, not a URI built from rowId.
        Uri itemUri = uri;
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = -1;
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case ALBUMS_CODE:
                for (ContentValues cv : values) {
                    // replace() returns -1 for a failing row instead of throwing, so the loop
                    // skips that row and count holds only the rows written. No transaction
                    // encloses the loop, so each row is committed on its own.
                    rowId = db.replace(AlbumDatabaseHelper.TABLE_NAME, null, cv);
                    if (rowId > 0) {
                        count++;
                    }
                }
            break;
        }

        if (count > 0) {
            // rowId holds only the result of the last replace(), so the item URI names the last
            // row in values; if that row failed, the URI ends in -1.
            Uri itemUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(itemUri, null);
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case ALBUMS_CODE:
                // A null selection deletes every row in the table.
                count = db.delete(AlbumDatabaseHelper.TABLE_NAME, selection, selectionArgs);
                break;
            case ALBUM_ID_CODE:
                count = db.delete(AlbumDatabaseHelper.TABLE_NAME, appendIdToSelection(selection),
                        appendIdToArgs(selectionArgs, uri.getLastPathSegment()));
                break;
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            // Only the item path updates anything; the list path and unmatched URIs return 0 and
            // change nothing.
            case ALBUM_ID_CODE:
                count = db.update(AlbumDatabaseHelper.TABLE_NAME, values,
                        appendIdToSelection(selection),
                        appendIdToArgs(selectionArgs, uri.getLastPathSegment()));
                break;
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Example: a null or empty selection gives "id =? ", and "is_new=?" gives "is_new=? AND id =?
     * ".
     */
    private String appendIdToSelection(String selection) {
        return TextUtils.isEmpty(selection) ? AlbumColumns.ID + " =? " : selection
                + " AND " + AlbumColumns.ID + " =? ";
    }

    /**
     * Copies args and puts value last, so it binds to the trailing "?" that appendIdToSelection
     * adds. Null args gives a one-element array, and ["1"] with "42" gives ["1","42"].
     */
    private String[] appendIdToArgs(String[] args, String value) {
        String[] newArgs = null;
        if (args == null) {
            newArgs = new String[]{value};
        } else {
            newArgs = new String[args.length + 1];
            for (int i = 0; i < args.length; i++) {
                newArgs[i] = args[i];
            }
            newArgs[args.length] = value;
        }

        return newArgs;
    }
}
