/*
 * Serves the message_center database to ContentResolver callers: a UriMatcher sorts each URI into
 * a message, single message, session, conversation list or single conversation code, and every
 * CRUD override switches on that code to pick the table and the row filter. All database handles
 * come from the MessageDBHelper created in onCreate, which must run before any other call. Inserts
 * and conversation list queries are tied to the current account through AccountManager.getUserId.
 * Writes that change rows fire notifyChange on message, session or conversation URIs, and query
 * registers each cursor on its own URI so observers of it can see those changes.
 */
package com.brivanix.library.message;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;

public class MessageProvider extends ContentProvider{
    private static final String DB_NAME = "message_center";
    private static final int VERSION = 5;

    public static final String AUTHORITY = "com.brivanix.message_center";

    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/message");
    public static final Uri SESSION_URI =
            Uri.parse("content://" + AUTHORITY + "/message/session");

    private static final String MESSAGE_LIST_TYPE = "vnd.brivanix.cursor.dir/message";
    private static final String MESSAGE_TYPE = "vnd.brivanix.cursor.item/message";
    /**
     * Match codes for sURIMatcher, chained by +1 so all five differ; query, getType, insert,
     * bulkInsert, delete and update each switch on them.
     */
    private static final int MESSAGE = 0;
    private static final int MESSAGE_ID = MESSAGE + 1;
    private static final int SESSION = MESSAGE_ID + 1;
    private static final int CONVERSATIONS = SESSION + 1;
    private static final int CONVERSATIONS_ID = CONVERSATIONS + 1;

    public static final Uri CONVERSATION_URI =
            Uri.parse("content://" + AUTHORITY + "/conversations");

    /**
     * A URI that fits no pattern yields NO_MATCH, which hits no case in any switch below.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, "message", MESSAGE);
        sURIMatcher.addURI(AUTHORITY, "message/session/*", SESSION);
        sURIMatcher.addURI(AUTHORITY, "message/*", MESSAGE_ID);
        sURIMatcher.addURI(AUTHORITY, "conversations", CONVERSATIONS);
        sURIMatcher.addURI(AUTHORITY, "conversations/*", CONVERSATIONS_ID);
    }

    private MessageDBHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new MessageDBHelper(getContext(), DB_NAME, VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        // An unmatched URI leaves cursor null, so null is returned and no notification URI is set.
        switch (sURIMatcher.match(uri)) {
            case MESSAGE_ID:
                // query a single message
                String newSelection = null;
                if (TextUtils.isEmpty(selection)) {
                    // The id is the second path segment, quoted by sqlEscapeString, so message/42
                    // with no selection becomes _id = '42'; a caller selection is ANDed in front
                    // of it.
                    newSelection = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                } else {
                    newSelection = selection + " AND _id = " +
                            DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                }
                cursor = database.query("messages", projection,
                        newSelection, selectionArgs, null, null, sortOrder);
                break;
            case SESSION:
            // A session URI falls through to the full-table query: only the caller's selection
            // filters the rows, and the key segment in the URI is not used.
            case MESSAGE:
                // query all messages
                cursor = database.query("messages", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CONVERSATIONS:
                builder.setTables("conversations");
                // Only this user's conversations are returned, with duplicate rows collapsed;
                // SQLiteQueryBuilder ANDs the caller's selection with this appended clause.
                builder.setDistinct(true);
                builder.appendWhere(" user = ");
                builder.appendWhereEscapeString(AccountManager.getUserId());
                cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CONVERSATIONS_ID:
                String key = uri.getPathSegments().get(1);
                builder.setTables("conversations");
                // A single conversation is picked by the quoted key segment, with no user filter.
                builder.appendWhere("unique_key = ");
                builder.appendWhereEscapeString(key);
                cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        if (cursor != null) {
            // Ties the cursor to the requested URI so the notifyChange calls in insert, delete and
            // update can tell its observers to requery.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only message and session URIs have a MIME type; conversation URIs and unmatched ones
        // return null.
        String type = null;
        switch (sURIMatcher.match(uri)) {
            case SESSION:
            case MESSAGE:
                type = MESSAGE_LIST_TYPE;
                break;
            case MESSAGE_ID:
                type = MESSAGE_TYPE;
                break;
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        long rowId = -1;
        // The current user id is written into the caller's ContentValues before the match, so that
        // object is changed even when the URI is not a message URI.
        values.put("user", AccountManager.getUserId());
        switch (sURIMatcher.match(uri)) {
            case MESSAGE:
                rowId = database.insert("messages", null, values);
                break;
        }

        // SQLiteDatabase.insert returns -1 on failure, and an unmatched URI leaves rowId at -1, so
        // both cases end in the SQLException below.
        if (rowId > 0) {
            Uri conversationUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(conversationUri, null);
            // Besides the new row's URI, observers of the session named by the row's unique_key
            // are told of the insert.
            getContext().getContentResolver().notifyChange(MessageUtil.getSessionUri(values.getAsString("unique_key")), null);
            return conversationUri;
        }
        throw new SQLException("Failed to insert row into" + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        long rowId = -1;
        int realInserted = 0;

        // Each entry is inserted as its own statement with the current user stamped in; only the
        // message URI writes anything.
        for (ContentValues uriValue : values) {
            switch (sURIMatcher.match(uri)) {
                case MESSAGE:
                    uriValue.put("user", AccountManager.getUserId());
                    rowId = database.insert("messages", null, uriValue);
                    break;
            }
            if (rowId > 0) {
                realInserted++;
            }
        }

        // An empty array, or a run where nothing was inserted, throws instead of returning 0.
        if (realInserted > 0) {
            // The change URI uses the last rowId seen, and the session URI is built from the first
            // entry's unique_key only.
            Uri conversationUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(conversationUri, null);
            getContext().getContentResolver().notifyChange(MessageUtil.getSessionUri(values[0].getAsString("unique_key"))
                    , null);
            return realInserted;
        }
        throw new SQLException("Failed to insert row into" + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        int delCount = 0;
        int matchFlag = sURIMatcher.match(uri);
        switch (matchFlag) {
            case MESSAGE:
                delCount = database.delete("messages", selection, selectionArgs);
                break;
            case MESSAGE_ID:
                // The id is bound as an argument, so message/42 deletes the row whose _id is 42.
                delCount = database.delete("messages", "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            case SESSION:
                // Deleting a session URI removes every message row whose unique_key equals the
                // last segment.
                delCount = database.delete("messages", "unique_key=?", new String[]{uri.getLastPathSegment()});
                break;
            case CONVERSATIONS_ID:
                delCount = database.delete("conversations", "unique_key=?", new String[]{uri.getLastPathSegment()});
                break;
            case CONVERSATIONS:
                delCount = database.delete("conversations", selection, selectionArgs);
                break;
        }

        if (delCount > 0) {
            // A deleted conversation is announced on conversations/delete/<key> rather than on the
            // request URI, so observers can tell which key went away; message deletes also
            // announce the bare session URI.
            if (matchFlag == CONVERSATIONS_ID) {
                Uri delURI = Uri.parse("content://" + AUTHORITY + "/conversations/delete/" + uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(delURI, null);
            } else {
                getContext().getContentResolver().notifyChange(uri, null);
                if (matchFlag == MESSAGE || matchFlag == MESSAGE_ID) {
                    getContext().getContentResolver().notifyChange(SESSION_URI, null);
                }
            }
        }
        return delCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        int updateCount = 0;
        String newSelection;
        int matchFlag = sURIMatcher.match(uri);
        switch (matchFlag) {
            case MESSAGE:
                // update all
                updateCount = database.update("messages", values, selection,
                        selectionArgs);
                break;
            case MESSAGE_ID:
                //update single id
                if (TextUtils.isEmpty(selection)) {
                    newSelection = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                } else {
                    // Same filter as the single-message query: the quoted id is ANDed after any
                    // caller selection.
                    newSelection = selection + " AND _id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                }
                updateCount = database.update("messages", values, newSelection, selectionArgs);
                break;
            case CONVERSATIONS:
                // This uses only the caller's selection.
                updateCount = database.update("conversations", values, selection, selectionArgs);
                break;
            case CONVERSATIONS_ID:
                // The key in a conversations/<key> URI is ANDed with any caller selection.
                updateCount = database.update("conversations", values,
                        DatabaseUtils.concatenateWhere(selection, "unique_key = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(1)}));
                break;
            // Session URIs match but change nothing, so updateCount stays 0 and no notification is
            // sent.
            case SESSION:
                break;
        }
        if (updateCount > 0) {
            if (matchFlag == CONVERSATIONS_ID) {
                // Updated conversations are announced on conversations/update/<key>, in parallel
                // with the delete path.
                Uri updateURI = Uri.parse("content://" + AUTHORITY + "/conversations/update/" + uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(updateURI, null);
            } else {
                getContext().getContentResolver().notifyChange(uri, null);
                if (matchFlag == MESSAGE || matchFlag == MESSAGE_ID) {
                    // The session to notify comes from the unique_key in the new values, not from
                    // the URI.
                    getContext().getContentResolver().notifyChange(MessageUtil.getSessionUri(values.getAsString("unique_key")), null);
                }
            }
        }
        return updateCount;
    }
}
