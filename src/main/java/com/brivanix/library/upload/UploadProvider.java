/*
 * Content provider for the uploads table, reachable through four URI shapes: the root, root/#,
 * message and message/#. query, update and delete apply the caller's selection to the whole table;
 * a numeric path segment never narrows the rows. An insert on "message" requires a positive
 * message_id, returns a URI carrying that id and starts its upload through UploadServiceLauncher.
 * An update on a message path that sets keep_on_flag to 1 starts the upload again for the id in
 * selectionArgs[0]. The database helper is nested here; going from version 1 to 2 drops and
 * recreates the table.
 */
package com.brivanix.library.upload;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class UploadProvider extends ContentProvider {
    private static final String AUTHORITY       = "com.brivanix.zapya.upload";

    private static final String MIME_DIR = "vnd.android.cursor.dir/" + AUTHORITY;
    private static final String MIME_ITEM = "vnd.android.cursor.item/" + AUTHORITY;

    private static final int MATCH_ROOT         = 0;
    private static final int MATCH_ID           = 1;
    private static final int MATCH_MESSAGE      = 2;
    private static final int MATCH_MESSAGE_ID   = 3;


    private static final String DB_NAME = "upload.db";
    private static final int DB_VERSION = 2;
    private static final String TABLE_UPLOADS = "uploads";

    private static final UriMatcher sUriMatcher;

    static {
        // -1 is UriMatcher.NO_MATCH.
        sUriMatcher = new UriMatcher(-1);

        sUriMatcher.addURI(AUTHORITY, null, MATCH_ROOT);
        // "#" matches one numeric path segment.
        sUriMatcher.addURI(AUTHORITY, "#", MATCH_ID);
        sUriMatcher.addURI(AUTHORITY, "message", MATCH_MESSAGE);
        sUriMatcher.addURI(AUTHORITY, "message/#", MATCH_MESSAGE_ID);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new UploadDatabaseHelper(getContext(), DB_NAME, null, DB_VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (sUriMatcher.match(uri)) {
            case MATCH_ROOT:
            case MATCH_ID: {
                result = db.query(TABLE_UPLOADS, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            }
            case MATCH_MESSAGE_ID:
            case MATCH_MESSAGE: {
                result = db.query(TABLE_UPLOADS, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            }
            // An unknown URI returns a null cursor, and no notification URI is set.
            default:
                break;
        }
        if (result != null) {
            result.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sUriMatcher.match(uri)) {
            case MATCH_ROOT:
            case MATCH_MESSAGE: {
                type = MIME_DIR;
                break;
            }
            case MATCH_MESSAGE_ID:
            case MATCH_ID: {
                type = MIME_ITEM;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = -1;
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case MATCH_ROOT: {
                // A root insert returns a URI carrying the table's _id.
                rowId = db.insert(TABLE_UPLOADS, null, values);
                break;
            }
            case MATCH_MESSAGE: {
                // "message" inserts require message_id. A missing, zero or negative value throws
                // before anything is written.
                Long messageId = values.getAsLong("message_id");
                if (messageId != null && messageId > 0) {
                    rowId = db.insert(TABLE_UPLOADS, null, values);
                    if (rowId > 0) {
                        // The returned URI carries message_id, not _id: a row stored as _id 7 with
                        // message_id 42 gives …/message/42.
                        rowId = messageId;
                        // The upload for this message is started only after its row was written.
                        UploadServiceLauncher.startUpload(getContext(), rowId);
                    }
                } else {
                    throw new IllegalArgumentException("Insert Error: Column("
                            + "message_id" + " : "+ messageId +") ");
                }
                break;
            }
            default:
                // Inserts on root/# and message/#, and on unknown URIs, leave rowId at -1 and end
                // in the SQLException below.
                break;
        }
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        Uri retUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(retUri, null);
        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
            case MATCH_MESSAGE_ID:
            case MATCH_MESSAGE:
            case MATCH_ROOT:
            case MATCH_ID:
                // All four shapes delete with the caller's selection; a null selection empties the
                // table.
                count = db.delete(TABLE_UPLOADS, selection, selectionArgs);
            default:
                break;
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case MATCH_ROOT:
            case MATCH_ID: {
                count = db.update(TABLE_UPLOADS, values, selection, selectionArgs);
                break;
            }
            case MATCH_MESSAGE_ID:
            case MATCH_MESSAGE: {
                count = db.update(TABLE_UPLOADS, values, selection, selectionArgs);
                // The upload is relaunched even when no row changed. With selection "message_id=?"
                // and args {"42"}, keep_on_flag 1 calls startUpload(42).
                Integer keepOnFlag = values.getAsInteger("keep_on_flag");
                if (keepOnFlag != null && keepOnFlag == 1 && selectionArgs != null
                        && selectionArgs.length >0 && TextUtils.isDigitsOnly(selectionArgs[0])) {
                    UploadServiceLauncher.startUpload(getContext(),
                            Long.parseLong(selectionArgs[0]));
                }
                break;
            }
            default:
                break;
        }
        if (count > 0) {
            // For "message" updates, observers get the message-specific URI: args {"42"} notifies
            // …/message/42 instead of …/message.
            Uri nofityUri = (match == MATCH_MESSAGE && selectionArgs != null && selectionArgs.length > 0) ? Uri.withAppendedPath(uri, selectionArgs[0]) : uri;
            getContext().getContentResolver().notifyChange(nofityUri, null);
        }

        return count;
    }

    /**
     * Creates the uploads table for a new database and rebuilds it when upgrading from version 1
     * to version 2.
     */
    public static class UploadDatabaseHelper extends SQLiteOpenHelper {
        public UploadDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        private void createTable(SQLiteDatabase db) {
            // New rows start with status -1, progress 0.0, keep_on_flag 0 and zero start and end
            // dates; _id is assigned by AUTOINCREMENT.
            String createUploadTable = "CREATE TABLE " + TABLE_UPLOADS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "message_id INTEGER, "
                    + "progress DOUBLE DEFAULT 0.0, "
                    + "status INTEGER DEFAULT -1, "
                    + "key TEXT, "
                    + "token TEXT, "
                    + "file_path TEXT, "
                    + "thumb_file_path TEXT, "
                    + "file_download_addr TEXT, "
                    + "thumb_download_addr TEXT, "
                    + "extra TEXT, "
                    + "start_date INTEGER DEFAULT 0, "
                    + "end_date INTEGER DEFAULT 0, "
                    + "keep_on_flag INTEGER DEFAULT 0, "
                    + "group_id TEXT"
                    + ");";
            db.execSQL(createUploadTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only a 1-to-2 upgrade is handled, and it discards every existing upload row.
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("DROP TABLE if exists " + TABLE_UPLOADS + ";");
                createTable(db);
            }

        }
    }
}
