/*
 * Serves a content provider backed by one SQLite file that holds a transfer table and a news table
 * for each user, plus one traffic table shared by all users. A static matcher turns each incoming
 * URI into an integer code. Insert, query, update and delete switch on that code, take the table
 * name from static fields, and add fixed type and direction filters, so the download, upload and
 * message routes see separate subsets of the same transfer table. The inner helper creates and
 * upgrades the tables and, together with createDbHelper and onUserChanged, points the static table
 * names at the current user's tables before any route uses them. Database work runs under the read
 * side of the inherited dbLock, and each change notifies observers of the route URI and of the
 * shared contract URI.
 */
package com.brivanix.library.file.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.common.base.DmBaseDBProvider;
import com.brivanix.library.common.transfer.TransferContract;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.file.util.FilePathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DmTransferProvider extends DmBaseDBProvider {

    /**
     * These names are static, so every instance shares them. They start without a suffix and are
     * replaced with the user-specific form by updateTableNames; each route reads them at call
     * time, not when the provider is built.
     */
    private static String transferTable = "transfer";

    private static String newsTable = "news";

    private static String triggerTable = "trigger";

    /**
     * Codes returned by URI_MATCHER. Every collection code except TRAFFIC has an item code one
     * higher, whose URI carries a numeric row id as its second path segment.
     */
    private static final int COMMON_TRANSFER = 1;

    private static final int COMMON_TRANSFER_ID = 2;

    private static final int DOWNLOAD = 3;

    private static final int DOWNLOAD_ID = 4;

    private static final int UPLOAD = 5;

    private static final int UPLOAD_ID = 6;

    private static final int MESSAGE = 7;

    private static final int MESSAGE_ID = 8;

    private static final int NEWS = 9;

    private static final int NEWS_ID = 10;

    private static final int TRAFFIC = 11;

    /**
     * A URI that matches nothing yields NO_MATCH. In every switch below that value falls to the
     * default branch, which throws.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The '#' wildcard matches only a numeric segment, so a URI such as transfer/42 reaches an
        // item code, and only item codes read getPathSegments().get(1).
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "transfer", COMMON_TRANSFER);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "transfer/#", COMMON_TRANSFER_ID);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "download", DOWNLOAD);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "download/#", DOWNLOAD_ID);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "upload", UPLOAD);
        URI_MATCHER
                .addURI("com.brivanix.transfer2",
                        "upload/#", UPLOAD_ID);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "message", MESSAGE);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "message/#", MESSAGE_ID);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2", "news",
                NEWS);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "news/#", NEWS_ID);
        URI_MATCHER.addURI(
                "com.brivanix.transfer2",
                "traffic", TRAFFIC);
    }

    /**
     * Identity maps from a requested column name to the same column. query installs one only when
     * the caller passes no projection; SQLiteQueryBuilder then selects exactly the mapped columns.
     */
    private static HashMap<String, String> transferProjectionMap;

    private static HashMap<String, String> messageProjectionMap;

    private static HashMap<String, String> newsProjectionMap;

    /**
     * Besides serving queries, updateTrafficCounters uses this map as a whitelist: any key not
     * found here is skipped.
     */
    private static HashMap<String, String> trafficProjectionMap;

    static {

        // With no projection, download and upload queries return only these columns. field0,
        // field13 to field15, field27 to field31 and field33 exist in the table but are left out
        // of such results.
        transferProjectionMap = new HashMap<String, String>();
        transferProjectionMap.put("_id", "_id");
        transferProjectionMap.put("type", "type");
        transferProjectionMap.put("userid", "userid");
        transferProjectionMap.put("nick", "nick");
        transferProjectionMap.put("device", "device");
        transferProjectionMap.put("date", "date");
        transferProjectionMap.put("direction", "direction");
        transferProjectionMap.put("session", "session");
        transferProjectionMap.put("field1", "field1");
        transferProjectionMap.put("field2", "field2");
        transferProjectionMap.put("field3", "field3");
        transferProjectionMap.put("field16", "field16");
        transferProjectionMap.put("field17", "field17");
        transferProjectionMap.put("field18", "field18");
        transferProjectionMap.put("field19", "field19");
        transferProjectionMap.put("field4", "field4");
        transferProjectionMap.put("field20", "field20");
        transferProjectionMap.put("field21", "field21");
        transferProjectionMap.put("field32", "field32");
        transferProjectionMap.put("field22", "field22");
        transferProjectionMap.put("field5", "field5");
        transferProjectionMap.put("field6", "field6");
        transferProjectionMap.put("field7", "field7");
        transferProjectionMap.put("field8", "field8");
        transferProjectionMap.put("field23", "field23");
        transferProjectionMap.put("field9", "field9");
        transferProjectionMap.put("field24", "field24");
        transferProjectionMap.put("field10", "field10");
        transferProjectionMap.put("field25", "field25");
        transferProjectionMap.put("field26", "field26");
        transferProjectionMap.put("field11", "field11");
        transferProjectionMap.put("field12", "field12");

        // Message queries without a projection return this smaller set, which has none of the
        // field3 to field12 or field18 and higher columns.
        messageProjectionMap = new HashMap<String, String>();
        messageProjectionMap.put("_id", "_id");
        messageProjectionMap.put("type", "type");
        messageProjectionMap.put("userid", "userid");
        messageProjectionMap.put("nick", "nick");
        messageProjectionMap.put("date", "date");
        messageProjectionMap.put("direction", "direction");
        messageProjectionMap.put("device", "device");
        messageProjectionMap.put("session", "session");
        messageProjectionMap.put("field1", "field1");
        messageProjectionMap.put("field2", "field2");
        messageProjectionMap.put("field16", "field16");
        messageProjectionMap.put("field17", "field17");

        newsProjectionMap = new HashMap<String, String>();
        newsProjectionMap.put("_id", "_id");
        newsProjectionMap.put("userid", "userid");
        newsProjectionMap.put("nick", "nick");
        newsProjectionMap.put("date", "date");
        newsProjectionMap.put("direction", "direction");
        newsProjectionMap.put("body", "body");
        newsProjectionMap.put("unread", "unread");
        newsProjectionMap.put("num", "num");

        // The traffic map has no _id or date. This is why query drops its default date ordering
        // for the traffic route.
        trafficProjectionMap = new HashMap<String, String>();
        trafficProjectionMap.put("m_tx", "m_tx");
        trafficProjectionMap.put("m_rx", "m_rx");
        trafficProjectionMap.put("w_tx", "w_tx");
        trafficProjectionMap.put("w_rx", "w_rx");
        trafficProjectionMap.put("h_tx", "h_tx");
        trafficProjectionMap.put("h_rx", "h_rx");
        trafficProjectionMap.put("time", "time");

    }

    private String tableSuffix = "default";

    /**
     * The base class calls this with the current user id. Constructing an SQLiteOpenHelper does
     * not open the database, so the table names are pointed at this user's tables here, before the
     * first route can use them.
     */
    @Override
    protected final SQLiteOpenHelper createDbHelper(Context context, String userId) {
        TransferDbHelper helper = new TransferDbHelper(context, userId);
        updateTableNames(userId);
        return helper;
    }

    /**
     * Each name is the prefix plus the raw user id; for example, user id 1001 gives transfer_1001
     * and news_1001. The id is pasted into SQL identifiers, so it must be valid inside a table
     * name.
     */
    private synchronized void updateTableNames(String userId) {
        transferTable = "transfer_" + userId;
        newsTable = "news_" + userId;
        triggerTable = "trigger_" + userId;
    }

    /**
     * Collection routes return a dir type and item routes return an item type with the same
     * suffix. An unknown URI throws instead of returning null.
     */
    @Override
    public final String getType(Uri uri) {
        /**
         * Chooses the MIME type based on the incoming URI pattern
         */
        switch (URI_MATCHER.match(uri)) {

            case COMMON_TRANSFER:
                return "vnd.brivanix.cursor.dir/transfer";

            case COMMON_TRANSFER_ID:
                return "vnd.brivanix.cursor.item/transfer";

            case DOWNLOAD:
                return "vnd.brivanix.cursor.dir/download";

            case DOWNLOAD_ID:
                return "vnd.brivanix.cursor.item/download";

            case UPLOAD:
                return "vnd.brivanix.cursor.dir/upload";

            case UPLOAD_ID:
                return "vnd.brivanix.cursor.item/upload";

            case MESSAGE:
                return "vnd.brivanix.cursor.dir/message";

            case MESSAGE_ID:
                return "vnd.brivanix.cursor.item/message";

            case NEWS:
                return "vnd.brivanix.cursor.dir/news";

            case NEWS_ID:
                return "vnd.brivanix.cursor.item/news";

            case TRAFFIC:
                return "vnd.brivanix.cursor.dir/traffic";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * One database file serves every user, with the per-user tables side by side in it. The
     * helper's userId decides which set of tables is created on create, on upgrade, and on the
     * first open after a user switch.
     */
    private final class TransferDbHelper extends SQLiteOpenHelper {

        /**
         * True after construction and after switchUser. getAndSet in onOpen means exactly one open
         * per user runs the table creation, even when several opens race.
         */
        private AtomicBoolean firstOpen = new AtomicBoolean(true);

        private String userId;

        public TransferDbHelper(Context context, String userId) {
            // The file name and version are fixed. Raising the version sends existing databases
            // through onUpgrade; a lower version reaches onDowngrade, whose empty override stops
            // the base class from throwing.
            super(context, "transfer.db", null, 211);
            this.userId = userId;
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // drop per-user tables matching the old prefixes
            Cursor tableNameCursor = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name",
                    null);
            // Names are collected first and dropped only after the cursor is closed, so no DROP
            // runs while the sqlite_master cursor is still being read.
            List<String> tables = new ArrayList<>();
            if (tableNameCursor != null) {
                while (tableNameCursor.moveToNext()) {
                    String tableName = tableNameCursor.getString(0);
                    // Matching is by name prefix only. Every user's news table is dropped here,
                    // but only the current userId's news table is created again below.
                    if (tableName.startsWith("tansfer_")
                            || tableName.startsWith("traffic_")
                            || tableName.startsWith("news_")) {
                        tables.add(tableName);
                    }
                }
                tableNameCursor.close();
            }
            Iterator<String> iterator = tables.iterator();
            while (iterator.hasNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + iterator.next());
            }
        	
            // transfer table
            createTransferTable(db, userId);

            // traffic table
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "traffic" + "("
                    + "_id INTEGER PRIMARY KEY autoincrement, " + "time INTEGER, "
                    + "m_tx INTEGER, " +
                    "m_rx INTEGER, " + "h_tx INTEGER, " + "h_rx INTEGER, "
                    + "w_tx INTEGER, " + "w_rx INTEGER " + ")");
            // The traffic table keeps a single counter row that updateTrafficCounters increments
            // in place. The row is seeded here with zeros and the creation time.
            ContentValues values = new ContentValues();
            values.put("m_tx", 0);
            values.put("m_rx", 0);
            values.put("w_tx", 0);
            values.put("w_rx", 0);
            values.put("h_tx", 0);
            values.put("h_rx", 0);
            values.put("time", System.currentTimeMillis());
            db.insert("traffic", null, values);

            // news table
            createNewsTable(db, userId);        

            // Points the shared static names at the tables just created for userId.
            updateTableNames(userId);
        }

        /**
         * Repeats the onCreate steps with two differences. Tables named transfer_<id> are not
         * among the dropped prefixes, and CREATE TABLE IF NOT EXISTS leaves an existing one as it
         * is, so its rows carry over. The traffic seed row is added only when the table is empty.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // drop per-user tables matching the old prefixes
            Cursor tableNameCursor = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name",
                    null);
            List<String> tables = new ArrayList<>();
            if (tableNameCursor != null) {
                while (tableNameCursor.moveToNext()) {
                    String tableName = tableNameCursor.getString(0);
                    if (tableName.startsWith("tansfer_")
                            || tableName.startsWith("traffic_")
                            || tableName.startsWith("news_")) {
                        tables.add(tableName);
                    }
                }
                tableNameCursor.close();
            }
            Iterator<String> iterator = tables.iterator();
            while (iterator.hasNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + iterator.next());
            }

            // transfer table
            createTransferTable(db, userId);

            //traffic table
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "traffic" + "("
                    + "_id INTEGER PRIMARY KEY autoincrement, " + "time INTEGER, "
                    + "m_tx INTEGER, " +
                    "m_rx INTEGER, " + "h_tx INTEGER, " + "h_rx INTEGER, "
                    + "w_tx INTEGER, " + "w_rx INTEGER " + ")");
            ContentValues values = new ContentValues();
            values.put("m_tx", 0);
            values.put("m_rx", 0);
            values.put("w_tx", 0);
            values.put("w_rx", 0);
            values.put("h_tx", 0);
            values.put("h_rx", 0);
            values.put("time", System.currentTimeMillis());
            // queryNumEntries counts the rows already in traffic, so existing counters are kept
            // and a second counter row is never added on upgrade.
            if (DatabaseUtils.queryNumEntries(db, "traffic") == 0) {
                db.insert("traffic", null, values);
            }
            // news table
            createNewsTable(db, userId);
            
            updateTableNames(userId);
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
        }

        @Override
        public final void onOpen(SQLiteDatabase db) {
            // The base call comes first. The table creation below then runs on an open database,
            // whether or not onCreate or onUpgrade ran just before.
            super.onOpen(db);
            // Only the per-user tables are created here; the shared traffic table comes from
            // onCreate or onUpgrade. This lets a new user's tables appear without a version
            // change.
            if (firstOpen.getAndSet(false)) {
                // transfer table
                createTransferTable(db, userId);

                // news table
                createNewsTable(db, userId);

                updateTableNames(userId);
            }
        }

        /**
         * This only changes state. The new user's tables are created on the next onOpen that finds
         * firstOpen set, while the static names switch right away.
         */
        public final void switchUser(String userId) {
            this.userId = userId;
            firstOpen.set(true);
            updateTableNames(userId);
        }
    }

    /**
     * Copies the caller's values into values2, which is what gets written. The original values map
     * is still read for the keys the caller actually supplied. Only the download, upload and
     * message routes are accepted.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        ContentValues values2 = new ContentValues(values);
        values2.put("session", AppContextHolder.getSessionId());
        // An absent date is filled with the current time. A supplied date is put back through
        // getAsLong, which turns, for example, the string "1234" into the long 1234.
        if (!values2.containsKey("date")) {
            values2.put("date", System.currentTimeMillis());
        } else {
            values2.put("date", values.getAsLong("date"));
        }
        long rowId = 0;

        switch (URI_MATCHER.match(uri)) {

            case DOWNLOAD:
                // claimRowId returns an existing download row id when one matches field1. In that
                // case nothing is inserted: observers are notified and the URI with that id
                // appended is returned. claimRowId may first reset that row's field17 to 8.
                rowId = claimRowId(values);
                if (rowId >= 0)
                    return notifyAndAppendId(uri, DOWNLOAD, rowId);
                // type 0 with direction 0 is the exact filter that query, update and delete apply
                // on the download routes. Without it, the new row would not show up there.
                values2.put("type", 0);
                values2.put("direction", 0);
                // getAsInteger converts a stored number or numeric string. With no field23, the
                // source is 0.
                int source = 0;
                if (values.containsKey("field23")) {
                    source = values.getAsInteger("field23");
                }
                // For a path source, device comes from the path in field1. Otherwise, a device
                // supplied by the caller is kept as given.
                if (TransferContract.isPathSource(source)) {
                    String fp = values.getAsString("field1");
                    values2.put("device", FilePathUtils.getDevice(fp));
                } else if (values.containsKey("device")) {
                    values2.put("device", values.getAsString("device"));
                }
                // Empty-string defaults keep field4, nick and field5 from being NULL when the
                // caller leaves them out.
                if (!values.containsKey("field4")) {
                    values2.put("field4", "");
                }
                if (!values.containsKey("nick")) {
                    values2.put("nick", "");
                }
                // field18 and field19 are always stamped with the insert time, and field20 is
                // always -1. Caller values for these keys are overwritten.
                values2.put("field18", System.currentTimeMillis());

                if (!values.containsKey("field16")) {
                    values2.put("field16", -1);
                }
                values2.put("field20", -1);
                if (!values.containsKey("field17")) {
                    // The default 8 is the same value claimRowId writes into field17 when it
                    // reuses a row.
                    values2.put("field17", 8);
                }
                values2.put("field19", System.currentTimeMillis());
                if (!values.containsKey("field5")) {
                    values2.put("field5", "");
                }
                // Callers that pass field3 must also pass field24. getAsInteger returns null for a
                // missing key, and comparing that null with 1 unboxes it and throws. If field24 is
                // 1, field3 is stored verbatim; otherwise it goes through formatPath.
                if (values.containsKey("field3")) {
                    if (values.getAsInteger("field24") == 1) {
                        values2.put("field3", values.getAsString("field3"));
                    } else {
                        values2.put("field3",
                                FilePathUtils.formatPath(values.getAsString("field3")));
                    }
                }
                // For any source that is not a path source, field9 is removed, so the column stays
                // NULL.
                if (!TransferContract.isPathSource(source)) {
                    if (values2.containsKey("field9"))
                        values2.remove("field9");
                }
                // field22 is always reset to 0, and field7 and field8 are always cleared, whatever
                // the caller passed.
                values2.put("field22", 0);
                values2.put("field7", "");
                values2.put("field8", "");

                break;
            case UPLOAD:
                rowId = -1;
                if (rowId >= 0) {
                    return notifyAndAppendId(uri, UPLOAD, rowId);
                }
                // Direction 1 matches the upload filter used in query, update and delete. field23
                // is forced to 0 and field8 is cleared.
                values2.put("type", 0);
                values2.put("direction", 1);
                values2.put("field8", "");
                values2.put("field23", 0);
                break;
            case MESSAGE:
                // Messages only get type 2. Every other column, direction included, comes from the
                // caller, apart from the date and session set above.
                values2.put("type", 2);
                break;
            default:
                throw new UnsupportedOperationException("Not support Operation:"
                        + uri);
        }
        // insert into database
        dbLock.readLock().lock();
        // SQLiteDatabase.insert returns -1 when the row cannot be written. The check below treats
        // any id of 0 or less as a failure.
        rowId = getDbHelper().getWritableDatabase().insert(transferTable, null,
                values2);
        dbLock.readLock().unlock();
        // Notifies observers registered against this provider that the data
        // changed.
        if (rowId > 0) {
            // If the insert succeeded, the row ID exists.
            return notifyAndAppendId(uri, URI_MATCHER.match(uri), rowId);
        }
        // If the insert didn't succeed, then the rowID is <= 0. Throws an
        // exception.
        throw new SQLException("Failed to insert row into" + uri);
    }

    /**
     * Each route picks a table and adds fixed WHERE terms with appendWhere. appendWhere
     * concatenates without separators, which is why later terms begin with " AND ".
     * SQLiteQueryBuilder then ANDs the result with the caller's selection. For example,
     * download/42 with selection "field17=8" yields (_id=42 AND type=0 AND direction=0) AND
     * (field17=8).
     */
    @Override
    public final Cursor query(final Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // The lock is taken before the route is matched. Every exit releases it: the default
        // branch unlocks before throwing, and the finally block unlocks after the query.
        dbLock.readLock().lock();
        // Constructs a new query builder and sets its table name
        int uriType = URI_MATCHER.match(uri);
        SQLiteQueryBuilder qb = null;
        qb = new SQLiteQueryBuilder();
        switch (uriType) {
            // The plain transfer route adds no filter and no projection map, so it returns
            // download, upload and message rows alike.
            case COMMON_TRANSFER:
                qb.setTables(transferTable);
                break;
            case COMMON_TRANSFER_ID:
                qb.setTables(transferTable);
                qb.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                break;

            case DOWNLOAD:
                qb.setTables(transferTable);
                // The map is installed only when the caller asked for no columns. An explicit
                // projection is passed through as requested.
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(transferProjectionMap);
                qb.appendWhere("type=0");
                qb.appendWhere(" AND direction=0");
                break;

            case DOWNLOAD_ID:
                qb.setTables(transferTable);
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(transferProjectionMap);
                qb.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                qb.appendWhere(" AND type=0");
                qb.appendWhere(" AND direction=0");
                break;

            case UPLOAD:
                qb.setTables(transferTable);
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(transferProjectionMap);
                qb.appendWhere("type=0");
                qb.appendWhere(" AND direction=1");
                break;

            case UPLOAD_ID:
                qb.setTables(transferTable);
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(transferProjectionMap);
                qb.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                qb.appendWhere(" AND type=0");
                qb.appendWhere(" AND direction=1");
                break;

            case MESSAGE:
                qb.setTables(transferTable);
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(messageProjectionMap);
                qb.appendWhere("type=2");
                break;

            case MESSAGE_ID:
                qb.setTables(transferTable);
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(messageProjectionMap);
                qb.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                qb.appendWhere(" AND type=2");
                break;
            case NEWS:
                // News routes filter only by _id on the item route. The news table has no type or
                // direction column.
                qb.setTables(newsTable);
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(newsProjectionMap);
                break;
            case NEWS_ID:
                qb.setTables(newsTable);
                if (null == projection || 0 == projection.length)
                    qb.setProjectionMap(newsProjectionMap);
                qb.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));
                break;
            case TRAFFIC:
                qb.setTables("traffic");
                // For traffic the map is installed whether or not a projection was given, so
                // requested columns also pass through it.
                qb.setProjectionMap(trafficProjectionMap);
                break;
            default:
                dbLock.readLock().unlock();
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // If no sort order is specified uses the default
        String orderBy;
        // With no sort order given, rows come back oldest date first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "date ASC";
        } else {
            orderBy = sortOrder;
        }
        // Traffic has no date column, so the ordering is dropped there; otherwise "date ASC" would
        // make the query fail.
        if (uriType == TRAFFIC)
            orderBy = null;
        Cursor c;
        try {
            c = qb.query(getDbHelper().getReadableDatabase(), projection,
                    selection, selectionArgs, null, null, orderBy);
        } finally {
            dbLock.readLock().unlock();
        }
        // The cursor watches the requested URI. A notifyChange on that URI, or on a descendant
        // such as an appended id, tells its observers to refresh.
        if (c != null) {
            // Tells the Cursor what URI to watch, so it knows when its source
            // data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Route filters go in front of the caller's where clause, which is wrapped in parentheses so
     * an OR inside it cannot escape the filter. For example, upload with "field17=8 OR field17=9"
     * becomes type=0 AND direction=1 AND (field17=8 OR field17=9).
     */
    @Override
    public final int delete(Uri uri, String where, String[] whereArgs) {
        int uriType = URI_MATCHER.match(uri);
        int count;

        String extraWhere = "";
        if (!TextUtils.isEmpty(where)) {
            extraWhere = " AND (" + where + ")";
        }
        // delete
        dbLock.readLock().lock();
        try {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        switch (uriType) {
            case COMMON_TRANSFER:
                // The plain transfer route passes the caller's where unchanged. A null where
                // deletes every row of the current user's transfer table.
                count = db.delete(transferTable, where, whereArgs);
                break;
            case COMMON_TRANSFER_ID:
                String stringId = uri.getPathSegments().get(1);
                extraWhere = "_id" + "=" + stringId
                        + extraWhere;
                count = db.delete(transferTable, extraWhere, whereArgs);
                break;

            case DOWNLOAD:
                where = "type=0 AND direction=0" + extraWhere;
                count = db.delete(transferTable, where, whereArgs);
                break;

            case DOWNLOAD_ID:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId
                        + " AND type=0 AND direction=0" + extraWhere;
                count = db.delete(transferTable, where, whereArgs);
                break;

            case UPLOAD:
                where = "type=0 AND direction=1" + extraWhere;
                count = db.delete(transferTable, where, whereArgs);
                break;

            case UPLOAD_ID:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId
                        + " AND type=0 AND direction=1" + extraWhere;
                count = db.delete(transferTable, where, whereArgs);
                break;

            case MESSAGE:
                where = "type=2" + extraWhere;
                count = db.delete(transferTable, where, whereArgs);
                break;

            case MESSAGE_ID:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId
                        + " AND type=2" + extraWhere;
                count = db.delete(transferTable, where, whereArgs);
                break;

            case NEWS:
                // The news collection route also passes the caller's where as given, so a null
                // where clears the table.
                count = db.delete(newsTable, where, whereArgs);
                break;

            case NEWS_ID:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId
                        + extraWhere;
                count = db.delete(newsTable, where, whereArgs);
                break;
            case TRAFFIC:
                // where and whereArgs are ignored, and every traffic row is removed, the counter
                // row included.
                count = db.delete("traffic", null, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        } finally {
            dbLock.readLock().unlock();
        }
        // Notification happens even when nothing was deleted. rowId -1 makes notifyAndAppendId
        // notify the route URI and CONTENT_URI without appending an id.
        notifyAndAppendId(uri, uriType, -1);
        return count;
    }

    /**
     * Adds each supplied value to its column instead of overwriting it. For example, {m_tx=100,
     * w_rx=5} builds UPDATE traffic SET m_tx=m_tx+?,w_rx=w_rx+? with args "100" and "5". Arguments
     * are added in the same loop pass as their placeholders, so their order always matches.
     */
    private int updateTrafficCounters(ContentValues values) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        StringBuffer up = new StringBuffer();
        List<String> args = new ArrayList<String>();
        // each key is incremented by its value
        for (Map.Entry<String, Object> e : values.valueSet()) {
            String column = trafficProjectionMap.get(e.getKey());
            if (column == null) {
                continue;
            }
            up.append(",").append(column).append("=").append(column)
                    .append("+");
            Object value = e.getValue();
            // A null value appends NULL, and in SQL column+NULL is NULL, so that counter becomes
            // NULL.
            if (value == null) {
                up.append("NULL");
            } else {
                up.append("?");
                args.add(String.valueOf(value));
            }
        }
        if (up.length() != 0) {
            // Removes the leading comma added before the first column.
            up.delete(0, 1);
            // The statement runs through rawQuery, whose cursor executes lazily. getCount makes it
            // run, so it has to come before close. The returned count is that cursor's row count.
            Cursor c = db.rawQuery("UPDATE traffic SET " + up,
                    args.toArray(new String[args.size()]));
            int count = 0;
            if (c != null) {
                count = c.getCount();
                c.close();
                getContext().getContentResolver().notifyChange(
                        TransferContract.TRAFFIC_URI, null);
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Route filters combine with the caller's where in the same way as in delete. The plain
     * transfer and news routes pass where unchanged. There is no case for news item URIs, so
     * updating one throws.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {

        int uriType = URI_MATCHER.match(uri);
        int count;

        String extraWhere = "";
        if (!TextUtils.isEmpty(where)) {
            extraWhere = " AND (" + where + ")";
        }

        dbLock.readLock().lock();
        try {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        switch (uriType) {
            case COMMON_TRANSFER:
                count = db.update(transferTable, values, where, whereArgs);
                break;
            case COMMON_TRANSFER_ID:
                String stringId = uri.getPathSegments().get(1);
                extraWhere = "_id" + "=" + stringId
                        + extraWhere;
                count = db.update(transferTable, values, extraWhere, whereArgs);
                break;

            case DOWNLOAD:
                where = "type=0 AND direction=0" + extraWhere;
                count = db.update(transferTable, values, where, whereArgs);
                break;

            case DOWNLOAD_ID:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId
                        + " AND type=0 AND direction=0" + extraWhere;
                count = db.update(transferTable, values, where, whereArgs);
                break;

            case UPLOAD:
                where = "type=0 AND direction=1" + extraWhere;
                count = db.update(transferTable, values, where, whereArgs);
                break;

            case UPLOAD_ID:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId
                        + " AND type=0 AND direction=1" + extraWhere;
                count = db.update(transferTable, values, where, whereArgs);
                break;

            case MESSAGE:
                where = "type=2" + extraWhere;
                count = db.update(transferTable, values, where, whereArgs);
                break;

            case MESSAGE_ID:
                stringId = uri.getPathSegments().get(1);
                where = "_id" + "=" + stringId
                        + " AND type=2" + extraWhere;
                count = db.update(transferTable, values, where, whereArgs);
                break;

            case NEWS:
                count = db.update(newsTable, values, where, whereArgs);
                break;
            case TRAFFIC:
                // Traffic ignores where and whereArgs and turns the values into increments on the
                // counter row.
                count = updateTrafficCounters(values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        } finally {
            dbLock.readLock().unlock();
        }
        // Unlike delete, update notifies only when the count is above zero.
        if (count > 0) {
            notifyAndAppendId(uri, uriType, -1);
        }
        return count;
    }

    /**
     * Traffic notifies only its own URI. A negative rowId notifies the route URI and CONTENT_URI.
     * Otherwise the id is appended to both before notifying: download with rowId 7 notifies
     * download/7 and CONTENT_URI/7, and returns download/7.
     */
    private Uri notifyAndAppendId(Uri uri, int uriType, long rowId) {
        if (uriType == TRAFFIC)
            getContext().getContentResolver().notifyChange(uri, null);
        else if (rowId < 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(
                    TransferContract.CONTENT_URI, null);
        } else {
            getContext().getContentResolver().notifyChange(
                    ContentUris.withAppendedId(uri, rowId), null);
            getContext().getContentResolver().notifyChange(
                    ContentUris.withAppendedId(TransferContract.CONTENT_URI,
                            rowId), null);
            uri = ContentUris.withAppendedId(uri, rowId);
        }
        return uri;
    }

    /**
     * before claim id, check if the same task in database or just use the same
     * id
     */
    private long claimRowId(ContentValues values) {
        // Finds download rows with the same field1 whose field17 is not 0. Because this goes
        // through query, the download filter and the read lock apply.
        String where = "field1=? AND field17!=?";
        String[] whereArgs = new String[] {
                values.getAsString("field1"),
                String.valueOf(0)
        };

        Cursor cursor = query(TransferContract.DOWNLOAD_URI, new String[] {
                "_id", "field17"
        }, where, whereArgs, null);
        try {
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }
            // Only the first row is used. With a null sort order, query orders by date ASC, so
            // this is the earliest-dated match.
            if (count > 0) {
                cursor.moveToFirst();
                long id = cursor.getLong(0);
                int status = cursor.getInt(1);
                Uri reference = ContentUris
                        .withAppendedId(TransferContract.DOWNLOAD_URI,
                                id);
                // Rows whose field17 is 8, 9 or 21 are left as they are. Any other value, such as
                // 5, is rewritten to 8 through update, which notifies observers of that row.
                switch (status) {
                    case 8:
                    case 9:
                    case 21:
                        break;
                    default:
                        // reset the existing task's status
                        ContentValues values_2 = new ContentValues();
                        values_2.put("field17", 8);
                        update(reference, values_2, null, null);
                        break;
                }
                // The existing id is returned whether or not the status was reset, and insert then
                // returns early without adding a row.
                return id;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    private static void createTransferTable(SQLiteDatabase db, String userId) {
        try {
            StringBuffer create = new StringBuffer();
            // The loops create field0 to field15 as TEXT and field16 to field31 as INTEGER; the i
            // + 16 offset places the integer block after the text block. field32 and field33 are
            // BLOB. Each loop entry ends in ", " and field33 does not, so the closing parenthesis
            // follows a complete column list.
            String TABLE_NAME = "transfer_" + userId;
            create.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(");
            create.append("_id INTEGER PRIMARY KEY autoincrement, ");
            create.append("type INTEGER NOT NULL DEFAULT 0, ");// 0: file 2: msg
            create.append("userid TEXT, ");
            create.append("nick TEXT, ");
            create.append("direction INTEGER, ");
            create.append("date INTEGER, ");
            create.append("device TEXT, ");
            create.append("session INTEGER, ");
            for (int i = 0; i < 16; i++) {
                create.append("field").append(i).append(" TEXT, ");
            }
            for (int i = 0; i < 16; i++) {
                create.append("field").append(i + 16).append(" INTEGER, ");
            }
            create.append("field32").append(" BLOB, ");
            create.append("field33").append(" BLOB");

            create.append(")");
            db.execSQL(create.toString());
        } catch (SQLException e) {
            throw e;
        }
    }

    private static void createNewsTable(SQLiteDatabase db, String userId) {
        try {
            String TABLE_NAME = "news_" + userId;
            // userid is UNIQUE, so each userid value can appear in at most one news row. unread
            // and num default to 0 when omitted.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + "_id INTEGER PRIMARY KEY autoincrement, "
                    + "userid TEXT UNIQUE, "
                    + "nick TEXT,"
                    + "date INTEGER, "
                    + "direction INTEGER, "
                    + "body TEXT, "
                    + "unread INTEGER DEFAULT 0,"
                    + "num INTEGER DEFAULT 0)");
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    protected final void onUserChanged(String userId) {
        // The cast needs getDbHelper to return the TransferDbHelper built in createDbHelper.
        // switchUser redirects the shared table names at once and leaves creating the new user's
        // tables to the next onOpen.
        TransferDbHelper helper = (TransferDbHelper)getDbHelper();
        helper.switchUser(userId);
    }
}
