/*
 * Serves per-user chat message and star rows from one SQLite database through Android's content
 * provider API. A static UriMatcher turns each incoming URI into a numeric code, and query,
 * insert, bulkInsert, update, delete and getType each dispatch on that code. The signed-in user's
 * name is kept in currentUser. It is read at creation from the "localUser" preferences and
 * refreshed by the change listener. Inserts stamp that name into the local column, and
 * buildSelection puts it first in most filters, so most reads and writes are limited to that
 * user's rows. Writes that change rows notify observers of the URI.
 */
package com.brivanix.library.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.provider.contract.StarContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DmMessageProvider extends ContentProvider implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built once in the static block near the end of the class. It maps authority plus path to one
     * of the CODE_ constants, or to NO_MATCH (-1), which every switch below sends to its default
     * branch.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Changing DB_VERSION triggers MessageDbHelper.onUpgrade on the next open.
     */
    public static final String DB_NAME = "message2.db";
    public static final int DB_VERSION = 11;


    /**
     * Match codes must stay distinct from each other and from UriMatcher.NO_MATCH (-1).
     */
    private static final int CODE_MESSAGE_DIR = 0;
    private static final int CODE_MESSAGE_ITEM = 1;

    private static final int CODE_STAR_DIR = 2;
    private static final int CODE_STAR_ITEM = 3;

    private static final int CODE_MAX_DATE = 4;

    private static final int CODE_ALBUM_MESSAGE = 5;
    private static final int CODE_ALBUM_MESSAGE_ITEM = 6;

    private static final int CODE_OLD_ALBUM_MESSAGE = 7;


    /**
     * Returned by getType; only the message and star URIs have types.
     */
    private static final String MIME_MESSAGE_DIR = "vnd.brivanix.cursor.dir/message";
    private static final String MIME_MESSAGE_ITEM = "vnd.brivanix.cursor.item/message";


    private static final String MIME_STAR_DIR = "vnd.brivanix.cursor.dir/star";
    private static final String MIME_STAR_ITEM = "vnd.brivanix.cursor.item/star";

    /**
     * Owner name that is written to and filtered on the local column. It is "default" until
     * onCreate reads preferences, and also whenever no user entry or no username can be read.
     */
    private String currentUser = "default";
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Opening is deferred: SQLiteOpenHelper creates or upgrades the file on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        dbHelper = new MessageDbHelper(getContext().getApplicationContext(), DB_NAME, DB_VERSION);
        SharedPreferences prefs = getContext().getSharedPreferences("localUser", Context.MODE_MULTI_PROCESS);
        // Registering before the first read means a user change arriving between these two lines
        // is not missed.
        prefs.registerOnSharedPreferenceChangeListener(this);
        currentUser = readUsername(prefs);
        return true;
    }

    @Override
    public void shutdown() {
        // Releases the listener registered in onCreate on the same preferences file.
        getContext().getSharedPreferences("localUser", Context.MODE_MULTI_PROCESS).unregisterOnSharedPreferenceChangeListener(
                this);
        super.shutdown();

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;


        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE_DIR:
            case CODE_ALBUM_MESSAGE:
                // Session queries are not restricted to the local user
                if (selection != null && selection.contains("session")) {
                    // The caller's selection and arguments go to SQLite unchanged. Because this
                    // branch returns early, it registers its own notification URI.
                    cursor = db.query("message", projection, selection, selectionArgs,
                            null, null, sortOrder);
                    if (cursor != null)
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // Example: selection "type=?" with args {"2"} becomes "(local=?) AND (type=?)"
                // with args {currentUser, "2"}.
                final SelectionBuilder builder = buildSelection(uri, selection,
                        selectionArgs);

                cursor = db.query("message", projection, builder.getSelection(),
                        builder.getSelectionArgs(), null, null, sortOrder);
                break;
            case CODE_MESSAGE_ITEM:
                SelectionBuilder builder2 = new SelectionBuilder();
                // Segment 1 of a path such as message/42 is the id "42". That id alone is the
                // filter; neither the caller's selection nor the local clause is added.
                builder2.where(MessageContract._ID + " = ?", uri.getPathSegments().get(1));
                cursor = db.query("message", projection, builder2.getSelection(),
                        builder2.getSelectionArgs(), null, null, sortOrder);
                break;
            case CODE_STAR_DIR:
                final SelectionBuilder builder3 = buildSelection(uri, selection,
                        selectionArgs);

                cursor = db.query("star", projection, builder3.getSelection(),
                        builder3.getSelectionArgs(), null, null, sortOrder);
                break;
            case CODE_STAR_ITEM:
                // For star/3, buildSelection appends the id clause taken from segment 1.
                final SelectionBuilder builder4 = buildSelection(uri, selection,
                        selectionArgs);

                cursor = db.query("star", projection, builder4.getSelection(),
                        builder4.getSelectionArgs(), null, null, sortOrder);
                break;
            case CODE_MAX_DATE: {
                final SelectionBuilder builder5 = buildSelection(uri, selection,
                        selectionArgs);
                // Returns at most one row, the first under the caller's sortOrder. A sort of "date
                // DESC" yields the current user's matching message with the largest date. The
                // where clause is never empty here, because buildSelection always adds the local
                // clause.
                cursor = db.rawQuery("select * from message" + " where " + builder5.getSelection()
                        + " order by " + sortOrder + " limit 1", builder5.getSelectionArgs());
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Cursors watch descendants of this URI, so a notifyChange on message/5 from insert also
        // reaches a cursor registered on message.
        if (cursor != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        // Only the four message and star codes have a type; album, max-date and old-album URIs
        // throw just like unknown ones.
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE_DIR:
                mimeType = MIME_MESSAGE_DIR;
                break;
            case CODE_MESSAGE_ITEM:
                mimeType = MIME_MESSAGE_ITEM;
                break;
            case CODE_STAR_DIR:
                mimeType = MIME_STAR_DIR;
                break;
            case CODE_STAR_ITEM:
                mimeType = MIME_STAR_ITEM;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Fills in the owner only when the caller left it out, writing into the caller's
        // ContentValues. An explicit local value, even another user's name, is kept.
        if (!values.containsKey(MessageContract.COLUMN_LOCAL)) {
            values.put(MessageContract.COLUMN_LOCAL, currentUser);
        }
        long rowId;
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE_DIR:
                rowId = db.insert("message", null, values);
                break;
            case CODE_STAR_DIR:
                // The star table also has a local column, so the owner stamped above fits its
                // schema.
                rowId = db.insert("star", null, values);
                break;
            case CODE_ALBUM_MESSAGE:
                rowId = db.insert("message", null, values);
                break;
            case CODE_OLD_ALBUM_MESSAGE:
                // This path returns before the rowId check and the notification. If the insert
                // fails, SQLiteDatabase.insert gives -1 and the returned URI ends in /-1.
                rowId = db.insert("message", null, values);
                return ContentUris.withAppendedId(uri, rowId);
            default:
                throw new IllegalArgumentException("Unnown URI" + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the failure is
        // turned into an exception here.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into" + uri);
        }
        Uri newUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newId = -1;
        int length = 0;
        // Only the star directory URI selects the star table. Every other URI, matched or not,
        // inserts into message, and no unknown-URI check is made.
        String table = URI_MATCHER.match(uri) == CODE_STAR_DIR ? "star" : "message";
        // Each row is a separate insert with no surrounding transaction, so rows inserted before a
        // failing one stay in place. Failed rows are skipped, not counted.
        for (ContentValues v : values) {
            if (!v.containsKey(MessageContract.COLUMN_LOCAL)) {
                v.put(MessageContract.COLUMN_LOCAL, currentUser);
            }
            newId = db.insert(table, null, v);
            if (newId > 0) {
                length++;
            }
        }

        // Sends one notification for the whole batch, using the id of the last row attempted. That
        // id is -1 if the last insert failed or if values is empty.
        Uri newUri = ContentUris.withAppendedId(uri, newId);
        getContext().getContentResolver().notifyChange(newUri, null);
        // Counts successful inserts only: three rows with one failure returns 2.
        return length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE_DIR:
            case CODE_MESSAGE_ITEM:
                // For message/7, buildSelection adds the id, so row 7 is deleted only if it
                // belongs to the current user and matches the caller's selection.
                final SelectionBuilder builder = buildSelection(uri, selection,
                        selectionArgs);
                count = db.delete("message", builder.getSelection(),
                        builder.getSelectionArgs());
                break;
            case CODE_STAR_DIR:
            case CODE_STAR_ITEM:
                final SelectionBuilder builder2 = buildSelection(uri, selection,
                        selectionArgs);
                count = db.delete("star", builder2.getSelection(),
                        builder2.getSelectionArgs());
                break;

            default:
                throw new IllegalArgumentException("Unnown URI" + uri);
        }
        // Observers are told only when at least one row was removed.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE_DIR:
            case CODE_MESSAGE_ITEM:
                // As in query, any selection text containing "session" skips the local clause and
                // goes to SQLite unchanged. The early return means this branch must send its own
                // notification.
                if (selection != null && selection.contains("session")) {
                    DebugLog.debug(DmMessageProvider.class.getSimpleName(), "update by session ");
                    count = db.update("message", values, selection,
                            selectionArgs);
                    if (count > 0)
                        getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }
                DebugLog.debug(DmMessageProvider.class.getSimpleName(), "update ");
                final SelectionBuilder builder = buildSelection(uri, selection,
                        selectionArgs);
                count = db.update("message", values, builder.getSelection(),
                        builder.getSelectionArgs());
                break;
            case CODE_STAR_DIR:
            case CODE_STAR_ITEM:
                final SelectionBuilder builder2 = buildSelection(uri, selection,
                        selectionArgs);
                count = db.update("star", values, builder2.getSelection(),
                        builder2.getSelectionArgs());
                break;
            case CODE_ALBUM_MESSAGE:
                // Album updates use the caller's selection as it stands, with no local clause; a
                // null selection updates every message row.
                count = db.update("message", values, selection, selectionArgs);
                break;
            case CODE_ALBUM_MESSAGE_ITEM:
                // The id comes from segment 1 of a path such as albummessage/9, and the caller's
                // selection is ignored.
                count = db.update("message", values, MessageContract._ID + " = ?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            default:
                throw new IllegalArgumentException("Unknow URI " + uri);
        }
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the "user" key, in any letter case, changes the owner; other keys in the file are
        // ignored.
        if ("user".equalsIgnoreCase(key)) {
            synchronized (DmMessageProvider.this) {
                currentUser = readUsername(sharedPreferences);
            }
        }
    }

    /**
     * Expects the preference to hold a JSON object. {"username":"u1"} gives "u1", while a missing
     * entry, unparsable text or a missing username field all give "default".
     */
    private String readUsername(SharedPreferences sharedPreferences) {
        String user = sharedPreferences.getString("user", null);
        if (user != null) {
            try {
                JSONObject userObj = new JSONObject(user);
                return userObj.optString("username", "default");
            } catch (JSONException e) {
            }
        }
        return "default";
    }

    /**
     * Clause order is fixed: owner first, then the caller's selection, then the id for item URIs.
     * The arguments follow the same order, so each ? lines up with its value. Example: star/3 with
     * no selection gives "(local=?) AND (_id = ?)" with args {currentUser, "3"}.
     */
    private SelectionBuilder buildSelection(Uri uri, String selection,
                                            String[] selectionArgs) {
        final SelectionBuilder builder = new SelectionBuilder();
        builder.where(MessageContract.COLUMN_LOCAL + "=?", currentUser);
        builder.where(selection, selectionArgs);
        int match = URI_MATCHER.match(uri);
        // Single-item URIs end with the row id
        if (match == CODE_MESSAGE_ITEM || match == CODE_STAR_ITEM) {
            builder.where(MessageContract._ID + " = ?", uri.getPathSegments().get(1));
        }
        return builder;
    }

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER
                .addURI(MessageContract.AUTHORITY, "message", CODE_MESSAGE_DIR);
        // "*" matches any single path segment, so message/abc also maps to the item code, and
        // "abc" becomes the id used in the filter.
        URI_MATCHER.addURI(MessageContract.AUTHORITY, "message/*",
                CODE_MESSAGE_ITEM);

        URI_MATCHER
                .addURI(MessageContract.AUTHORITY, "star/", CODE_STAR_DIR);
        URI_MATCHER.addURI(MessageContract.AUTHORITY, "star/*", CODE_STAR_ITEM);

        URI_MATCHER.addURI(MessageContract.AUTHORITY, "maxDate", CODE_MAX_DATE);

        URI_MATCHER.addURI(MessageContract.AUTHORITY, "albummessage", CODE_ALBUM_MESSAGE);

        URI_MATCHER.addURI(MessageContract.AUTHORITY, "albummessage/*", CODE_ALBUM_MESSAGE_ITEM);

        URI_MATCHER.addURI(MessageContract.AUTHORITY, "oldAbummessage", CODE_OLD_ALBUM_MESSAGE);

    }

    /**
     * Creates the message and star tables, dropping any existing copies first.
     */
    private static final class MessageDbHelper extends SQLiteOpenHelper {

        public MessageDbHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS message");
            // Status and flag default to 0, and album_message defaults to -1, for rows inserted
            // without them. Because _id is AUTOINCREMENT, ids of deleted rows are not handed out
            // again.
            db.execSQL("CREATE TABLE message ("
                    + MessageContract._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MessageContract.COLUMN_TYPE
                    + " INTEGER, "
                    + MessageContract.COLUMN_DIR
                    + " INTEGER, "
                    + MessageContract.COLUMN_DATE
                    + " INTEGER, "
                    + MessageContract.COLUMN_STATUS
                    + " INTEGER DEFAULT(0), "
                    + MessageContract.COLUMN_FROM_USER
                    + " TEXT, "
                    + MessageContract.COLUMN_RESOURCE
                    + " TEXT, "
                    + MessageContract.COLUMN_NAME
                    + " TEXT, "
                    + MessageContract.COLUMN_LOCAL
                    + " TEXT,"
                    + MessageContract.COLUMN_MESSAGE
                    + " TEXT, "
                    + MessageContract.COLUMN_SESSION
                    + " TEXT, "
                    + MessageContract.COLUMN_FLAG
                    + " INTEGER DEFAULT(0), "
                    + MessageContract.COLUMN_ALBUM_MESSAGE
                    + " INTERGER DEFAULT(-1), "
                    + MessageContract.COLUMN_LP + " TEXT)");
            db.execSQL("DROP TABLE IF EXISTS star");
            // The local column matches the one in message, so the owner filter in buildSelection
            // works on both tables.
            db.execSQL("CREATE TABLE star ("
                    + StarContract._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + StarContract.COLUMN_DATE
                    + " INTEGER, "
                    + StarContract.COLUMN_NAME
                    + " TEXT, "
                    + StarContract.COLUMN_FROM_USER
                    + " TEXT, "
                    + StarContract.COLUMN_LOCAL
                    + " TEXT,"
                    + StarContract.COLUMN_STATUS
                    + " INTEGER DEFAULT(0), "
                    + StarContract.COLUMN_DESC
                    + " TEXT, "
                    + StarContract.COLUMN_AVATAR
                    + " TEXT, "
                    + StarContract.COLUMN_FLAG
                    + " INTEGER DEFAULT(0))");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Ignores both version numbers and reruns onCreate, so any version change discards
            // every stored message and star.
            onCreate(db);
        }

    }

    /**
     * Builds a where clause and its argument list together. Each call wraps its clause in
     * parentheses, so an OR inside a caller's selection stays within its own group.
     */
    private static class SelectionBuilder {
        public StringBuilder selection = new StringBuilder();
        public List<String> selectionArgs = new ArrayList<String>();

        public SelectionBuilder() {

        }

        /**
         * A null or empty clause is skipped, together with any arguments passed with it. Each
         * argument is stored through toString, so a null element throws NullPointerException.
         */
        public <T> SelectionBuilder where(String selection, T... selectionArgs) {
            if (selection == null || selection.length() == 0) {
                return this;
            }
            if (this.selection.length() != 0) {
                this.selection.append(" AND ");
            }
            this.selection.append("(").append(selection).append(")");
            if (selectionArgs != null) {
                for (T t : selectionArgs) {
                    this.selectionArgs.add(t.toString());
                }
            }
            return this;
        }

        public String getSelection() {
            // Returns an empty string when no clause has been added.
            return this.selection.toString();
        }

        public String[] getSelectionArgs() {
            // Copies into a new array on each call; with no arguments the result is empty rather
            // than null.
            String[] s = new String[selectionArgs.size()];
            return this.selectionArgs.toArray(s);
        }
    }
}
