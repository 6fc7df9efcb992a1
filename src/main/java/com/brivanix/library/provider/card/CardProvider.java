/*
 * Exposes the five card tables through one ContentProvider. Each list path ("album", "favor",
 * "hot", "rec", "subs") maps to one table, and its "<path>/<id>" form narrows the request to one
 * card by id. The extra "cards" path maps to no table; only delete, which clears all five tables,
 * and getType act on it. query and delete accept list and item paths, insert and update accept
 * only item paths, and bulkInsert accepts only list paths. Each method first resolves the URI to a
 * table name, then runs one SQL call, and notifies the ContentResolver after writes that change
 * rows.
 */
package com.brivanix.library.provider.card;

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

public class CardProvider extends ContentProvider {
    public static final String AUTHORITY = "com.brivanix.card_center";

    private static final String PATH_ALBUM = "album";
    private static final String PATH_FAVOR = "favor";
    private static final String PATH_HOT = "hot";
    private static final String PATH_REC = "rec";
    private static final String PATH_SUBS = "subs";
    private static final String PATH_ALBUM_ID = "album/*";
    private static final String PATH_FAVOR_ID = "favor/*";
    private static final String PATH_HOT_ID = "hot/*";
    private static final String PATH_REC_ID = "rec/*";
    private static final String PATH_SUBS_ID = "subs/*";
    /**
     * Despite its name this is a URI path segment, not a table; CARDS_CODE resolves to the
     * CardDatabaseHelper.ALL_CARDS marker.
     */
    private static final String TABLE_CARDS = "cards";

    private static final int ALBUM_CODE = 0;
    private static final int FAVOR_CODE = 1;
    private static final int HOT_CODE = 2;
    private static final int REC_CODE = 3;
    private static final int SUBS_CODE = 4;
    private static final int ALBUM_ID_CODE = 5;
    private static final int FAVOR_ID_CODE = 6;
    private static final int HOT_ID_CODE = 7;
    private static final int REC_ID_CODE = 8;
    private static final int SUBS_ID_CODE = 9;
    private static final int CARDS_CODE = 10;

    private static final String CONTENT_TYPE_DIR = "vnd.brivanix.cursor.dir/card";
    private static final String CONTENT_TYPE_ITEM = "vnd.brivanix.cursor.item/card";

    public static final Uri ALBUM_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_ALBUM);
    public static final Uri FAVOR_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_FAVOR);
    public static final Uri HOT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_HOT);
    public static final Uri REC_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_REC);
    public static final Uri SUBS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_SUBS);
    /**
     * Passing this URI to delete empties every card table, while a query on it returns null.
     */
    public static final Uri CARDS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CARDS);

    /**
     * URIs not registered here match as NO_MATCH and leave table null, so query returns null,
     * insert throws SQLException, bulkInsert, delete and update return 0, and getType throws.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, PATH_ALBUM, ALBUM_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_FAVOR, FAVOR_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_HOT, HOT_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_REC, REC_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_SUBS, SUBS_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_ALBUM_ID, ALBUM_ID_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_FAVOR_ID, FAVOR_ID_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_HOT_ID, HOT_ID_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_REC_ID, REC_ID_CODE);
        URI_MATCHER.addURI(AUTHORITY, PATH_SUBS_ID, SUBS_ID_CODE);
        URI_MATCHER.addURI(AUTHORITY, TABLE_CARDS, CARDS_CODE);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Every caller in the process shares the helper singleton, and each operation opens the
        // database through it on demand.
        dbHelper = CardDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // If table is still null after the switch, the URI has no readable table, so no query runs
        // and null is returned.
        String table = null;
        switch (URI_MATCHER.match(uri)) {
            case ALBUM_CODE:
                table = CardDatabaseHelper.ALBUM_CARDS;
                break;
            case FAVOR_CODE:
                table = CardDatabaseHelper.FAVOR_CARDS;
                break;
            case HOT_CODE:
                table = CardDatabaseHelper.HOT_CARDS;
                break;
            case REC_CODE:
                table = CardDatabaseHelper.REC_CARDS;
                break;
            case SUBS_CODE:
                table = CardDatabaseHelper.SUBS_CARDS;
                break;
            // Item cases append the id clause to the caller's selection. For example, "hot/42"
            // with "type=?" and ["1"] queries hot_cards with "type=? AND id =? " and ["1","42"].
            case ALBUM_ID_CODE:
                table = CardDatabaseHelper.ALBUM_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case FAVOR_ID_CODE:
                table = CardDatabaseHelper.FAVOR_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case HOT_ID_CODE:
                table = CardDatabaseHelper.HOT_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case REC_ID_CODE:
                table = CardDatabaseHelper.REC_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case SUBS_ID_CODE:
                table = CardDatabaseHelper.SUBS_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
        }

        if (table != null) {
            cursor = db.query(table, projection, selection,
                    selectionArgs, null, null, sortOrder);
        }

        if (cursor != null) {
            // Writes that notify the same URI reach the observers of the returned cursor, so they
            // can reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // This is the only method that throws on an unknown URI.
        String type = null;
        switch (URI_MATCHER.match(uri)) {
            case ALBUM_CODE:
            case FAVOR_CODE:
            case HOT_CODE:
            case REC_CODE:
            case SUBS_CODE:
            case CARDS_CODE:
                type = CONTENT_TYPE_DIR;
                break;
            case ALBUM_ID_CODE:
            case FAVOR_ID_CODE:
            case HOT_ID_CODE:
            case REC_ID_CODE:
            case SUBS_ID_CODE:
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
        String table = null;
        // Only item paths pick a table here; the id segment itself is ignored, so the row's id
        // must come from values.
        switch (URI_MATCHER.match(uri)) {
            case ALBUM_ID_CODE:
                table = CardDatabaseHelper.ALBUM_CARDS;
                break;
            case FAVOR_ID_CODE:
                table = CardDatabaseHelper.FAVOR_CARDS;
                break;
            case HOT_ID_CODE:
                table = CardDatabaseHelper.HOT_CARDS;
                break;
            case REC_ID_CODE:
                table = CardDatabaseHelper.REC_CARDS;
                break;
            case SUBS_ID_CODE:
                table = CardDatabaseHelper.SUBS_CARDS;
                break;
        }

        if (table != null) {
            // replace() overwrites any card with the same id by deleting it and inserting the new
            // row.
            rowId = db.replace(table, null, values);
        }

        // rowId stays -1 for list paths, "cards" and unmatched URIs, and replace() returns -1 on
        // failure, so all of these cases throw.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into" + uri);
        }

        // The request URI is returned as given, not a URI derived from rowId.
        Uri itemUri = uri;
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowId = -1;
        int count = 0;
        String table = null;
        // Only list paths are accepted; item paths, "cards" and unmatched URIs return 0 without
        // writing.
        switch (URI_MATCHER.match(uri)) {
            case ALBUM_CODE:
                table = CardDatabaseHelper.ALBUM_CARDS;
                break;
            case FAVOR_CODE:
                table = CardDatabaseHelper.FAVOR_CARDS;
                break;
            case HOT_CODE:
                table = CardDatabaseHelper.HOT_CARDS;
                break;
            case REC_CODE:
                table = CardDatabaseHelper.REC_CARDS;
                break;
            case SUBS_CODE:
                table = CardDatabaseHelper.SUBS_CARDS;
                break;
        }

        if (table != null) {
            for (ContentValues cv : values) {
                // replace() returns -1 for a failing row instead of throwing, so the loop
                // continues and count holds only the rows written. No transaction encloses the
                // loop, so each row is committed separately.
                rowId = db.replace(table, null, cv);
                if (rowId > 0) {
                    count++;
                }
            }
        }

        if (count > 0) {
            // rowId holds only the last replace() result, so the item URI names the last row in
            // values and ends in -1 if that row failed.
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

        String table = null;
        switch (URI_MATCHER.match(uri)) {
            case ALBUM_CODE:
                table = CardDatabaseHelper.ALBUM_CARDS;
                break;
            case FAVOR_CODE:
                table = CardDatabaseHelper.FAVOR_CARDS;
                break;
            case HOT_CODE:
                table = CardDatabaseHelper.HOT_CARDS;
                break;
            case REC_CODE:
                table = CardDatabaseHelper.REC_CARDS;
                break;
            case SUBS_CODE:
                table = CardDatabaseHelper.SUBS_CARDS;
                break;
            // The item cases narrow by id the same way query does.
            case ALBUM_ID_CODE:
                table = CardDatabaseHelper.ALBUM_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case FAVOR_ID_CODE:
                table = CardDatabaseHelper.FAVOR_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case HOT_ID_CODE:
                table = CardDatabaseHelper.HOT_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case REC_ID_CODE:
                table = CardDatabaseHelper.REC_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            case SUBS_ID_CODE:
                table = CardDatabaseHelper.SUBS_CARDS;
                selection = appendIdToSelection(selection);
                selectionArgs = appendIdToArgs(selectionArgs, uri.getLastPathSegment());
                break;
            // The "cards" path selects the ALL_CARDS marker, which the code below handles by
            // deleting from every table.
            case CARDS_CODE:
                table = CardDatabaseHelper.ALL_CARDS;
                break;
        }

        if (table != null) {
            // The caller's selection and args are applied unchanged to each of the five tables,
            // which share one schema; a null selection empties them all.
            if (table.equals(CardDatabaseHelper.ALL_CARDS)) {
                // Clears every card table; only the last table's count is reported
                int others = db.delete(CardDatabaseHelper.ALBUM_CARDS, selection, selectionArgs)
                        + db.delete(CardDatabaseHelper.HOT_CARDS, selection, selectionArgs)
                        + db.delete(CardDatabaseHelper.FAVOR_CARDS, selection, selectionArgs)
                        + db.delete(CardDatabaseHelper.REC_CARDS, selection, selectionArgs);
                count = db.delete(CardDatabaseHelper.SUBS_CARDS, selection, selectionArgs);
                // Per-table counts are not kept, so any deletion in any table notifies all five
                // list URIs.
                if (others + count > 0) {
                    getContext().getContentResolver().notifyChange(ALBUM_CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(FAVOR_CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(HOT_CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(REC_CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(SUBS_CONTENT_URI, null);
                }
            } else {
                count = db.delete(table, selection, selectionArgs);
            }
        }

        // For "cards", count covers only subs_cards. For example, removing 3 album cards and no
        // subs cards notifies the five list URIs above, but returns 0 and skips notifying the
        // cards URI here.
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

        String table = null;
        // Only item paths map to a table; list paths, "cards" and unmatched URIs return 0 and
        // change nothing.
        switch (URI_MATCHER.match(uri)) {
            case ALBUM_ID_CODE:
                table = CardDatabaseHelper.ALBUM_CARDS;
                break;
            case FAVOR_ID_CODE:
                table = CardDatabaseHelper.FAVOR_CARDS;
                break;
            case HOT_ID_CODE:
                table = CardDatabaseHelper.HOT_CARDS;
                break;
            case REC_ID_CODE:
                table = CardDatabaseHelper.REC_CARDS;
                break;
            case SUBS_ID_CODE:
                table = CardDatabaseHelper.SUBS_CARDS;
                break;
        }

        if (table != null) {
            // The update is always narrowed to the URI's id, so only the card with that id,
            // further filtered by the caller's selection, is changed.
            count = db.update(table, values,
                    appendIdToSelection(selection),
                    appendIdToArgs(selectionArgs, uri.getLastPathSegment()));
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Example: a null or empty selection gives "id =? ", and "is_favor=?" gives "is_favor=? AND id
     * =? ".
     */
    private String appendIdToSelection(String selection) {
        return TextUtils.isEmpty(selection) ? CardColumns.ID + " =? " : selection
                + " AND " + CardColumns.ID + " =? ";
    }

    /**
     * Puts value after a copy of args so it binds to the trailing "?" from appendIdToSelection.
     * Null args gives [value], and ["1"] with "42" gives ["1","42"].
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
