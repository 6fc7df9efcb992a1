/*
 * Defines the SQLite schema and the shared constants for stored downloads: status codes, bit
 * flags, network types, the broadcast action and its extra keys, the provider authority and URI,
 * and the column names of table dl. A new database gets the table built from scratch, and older
 * databases are brought to version 8 by adding columns. ColumnIndices looks up each column's
 * position in a cursor once.
 */
package com.brivanix.library.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

	// 普通的下载
	public final static int TYPE_NORMAL = 0;
	// feed的下载
	public final static int TYPE_FEED = 1;

	/**
	 * Values stored in the status column. DownloadInfo.cleanupPartial leaves STATUS_IDLE rows
	 * alone, and broadcastStatus adds path and title only when status is STATUS_IDLE and its flag
	 * argument is 1.
	 */
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_SUCCESS = 3;
	public static final int STATUS_ERROR = 4;
	public static final int STATUS_WAITING = 5;
	public static final int STATUS_RETRY = 6;
	public static final int STATUS_STOPPED = 7;
	public static final int STATUS_DELETED = 8;
	public static final int STATUS_MERGING = 9;
	public static final int STATUS_VERIFYING = 10;
	public static final int STATUS_ABORTED = 11;
	public static final int STATUS_RESERVED = 12;
	public static final int STATUS_PAUSED_BY_USER = 20;
	public static final int STATUS_PAUSED_BY_SYSTEM = 21;
	public static final int STATUS_WAIT_NETWORK = 22;

	/**
	 * Bit masks combined by OR in the flag column and tested with DownloadInfo.hasFlag; for
	 * example FLAG_HIDDEN | FLAG_RESUMABLE is 2 | 4 = 6.
	 */
	public static final int FLAG_SILENT = 1;
	public static final int FLAG_HIDDEN = 1 << 1;
	public static final int FLAG_RESUMABLE = 1 << 2;
	public static final int FLAG_ZIPPED = 1 << 4;
	public static final int FLAG_SINGLE_FILE = 1 << 5;
	public static final int FLAG_MULTI_PART = 1 << 6;
	public static final int FLAG_PRIVATE = 1 << 7;
	public static final int FLAG_LOCKED = 1 << 8;
	/**
	 * Values for the net column, which DownloadInfo.getNetworkType passes to
	 * DownloadUtils.getNetworkState.
	 */
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	public static final int CATEGORY_NONE = 0;
	public static final int CATEGORY_FEED = 1;

	/**
	 * Action of the broadcast sent by DownloadInfo.broadcastStatus; the EXTRA_ keys below name its
	 * extras.
	 */
	public static String ACTION_DOWNLOAD = "com.brivanix.zapya.action.download";
	public static final String EXTRA_FLAG = "flag";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_MSG_ID = "msgid";
	public static final String EXTRA_UPLOAD_ID = "uploadId";

	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_HIGH = 1;

	private static final String DATABASE_NAME = "downloads.db";
	/**
	 * A higher value makes onUpgrade run with the old version; the steps there add the feedID and
	 * uploadID columns.
	 */
	private static final int DATABASE_VERSION = 8;

	public static final String AUTHORITY = "com.brivanix.download";

	public static final String TABLE_NAME = "dl";

	/**
	 * Per-row URIs come from appending the row id with ContentUris.withAppendedId, as
	 * DownloadInfo.DownloadInfoReader does.
	 */
	public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_THUMB_URL = "thumburl";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_TOTAL_BYTES = "totalbytes";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CREATE_TIME = "createtime";
	public static final String COLUMN_LAST_MODIFIED = "lastmod";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_CURRENT_BYTES = "currentbytes";
	public static final String COLUMN_ELAPSE = "elapse";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_NET = "net";
	public static final String COLUMN_VERSION_CODE = "vc";
	public static final String COLUMN_PACKAGE = "pkg";
	public static final String COLUMN_VERSION_NAME = "vn";
	public static final String COLUMN_FLAG = "flag";
	public static final String COLUMN_OBJ = "obj";
	public static final String COLUMN_MSG_ID = "msgId";
	public static final String COLUMN_FEED_ID = "feedID";
	public static final String COLUMN_CRACK = "crack";
	public static final String COLUMN_MERGE = "merge";
	public static final String COLUMN_UPLOAD_ID = "uploadID";

	public DownloadDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initialize(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs for every version below its threshold. A version 6 database gets both
		// columns and a version 7 one gets only uploadID. Existing rows get -1 for feedID and null
		// for uploadID.
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FEED_ID + " LONG DEFAULT -1");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_UPLOAD_ID + " TEXT");
		}
	}

	private void initialize(SQLiteDatabase db) {
		dropAndCreate(db);

	}

	/**
	 * Any existing dl table and its rows are removed before the table is created; in the code
	 * shown this is reached only from onCreate.
	 */
	private void dropAndCreate(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			createTable(db);
		} catch (SQLException e) {
			throw e;
		}
	}

	private void createTable(SQLiteDatabase db) {
		// Byte counts default to -1 when not supplied, and DownloadInfo.deleteFiles returns early
		// for a negative current byte count. LONG is not a built-in SQLite type name, so those
		// columns get numeric affinity.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY autoincrement, "
				+ COLUMN_USERNAME + " TEXT, "
				+ COLUMN_USER_ID + " TEXT, "
				+ COLUMN_CREATE_TIME + " INTEGER, "
				+ COLUMN_NET + " INTEGER, "
				+ COLUMN_URL + " TEXT, "
				+ COLUMN_THUMB_URL + " TEXT, "
				+ COLUMN_CATEGORY + " INTEGER, "
				+ COLUMN_PATH + " TEXT, "
				+ COLUMN_TOTAL_BYTES + " INTEGER NOT NULL DEFAULT -1, "
				+ COLUMN_CURRENT_BYTES + " INTEGER NOT NULL DEFAULT -1, "
				+ COLUMN_STATUS + " INTEGER, "
				+ COLUMN_VERSION_CODE + " INTEGER, "
				+ COLUMN_PACKAGE + " TEXT, "
				+ COLUMN_VERSION_NAME + " TEXT, "
				+ COLUMN_LAST_MODIFIED + " INTEGER, "
				+ COLUMN_ELAPSE + " INTEGER NOT NULL DEFAULT 0, "
				+ COLUMN_TITLE + " TEXT, "
				+ COLUMN_PRIORITY + " INTEGER NOT NULL DEFAULT 0, "
				+ COLUMN_FLAG + " INTEGER DEFAULT 0, "
				+ COLUMN_OBJ + " TEXT,"
				+ COLUMN_MSG_ID + " LONG, "
				+ COLUMN_CRACK + " TEXT, "
				+ COLUMN_MERGE + " INTEGER DEFAULT 0 ,"
				+ COLUMN_FEED_ID + " LONG DEFAULT -1, "
				+ COLUMN_UPLOAD_ID + " TEXT" + ")");
	}


	/**
	 * Holds column positions for one cursor. A field is -1 only for the four columns looked up
	 * with getColumnIndex, and only when that column is absent.
	 */
	public static class ColumnIndices {
		public int idIndex;
		public int urlIndex;
		public int thumbUrlIndex;
		public int pathIndex;
		public int totalBytesIndex;
		public int statusIndex;
		public int createTimeIndex;
		public int lastModIndex;
		public int categoryIndex;
		public int currentBytesIndex;
		public int titleIndex;
		public int netIndex;
		public int elapseIndex;
		public int priorityIndex;
		public int usernameIndex;
		public int userIdIndex;
		public int versionCodeIndex;
		public int packageIndex;
		public int versionNameIndex;
		public int flagIndex;
		public int objIndex;
		public int msgIdIndex;
		public int feedIdIndex;
		public int uploadIdIndex;
		public int mergeIndex;
		public int crackIndex;


		public static ColumnIndices fromCursor(Cursor cursor) {
			ColumnIndices columns = new ColumnIndices();
			// A null cursor returns an instance whose indices are all 0.
			if (cursor != null) {
				// These columns are required: getColumnIndexOrThrow throws
				// IllegalArgumentException when the cursor lacks one.
				columns.idIndex = cursor.getColumnIndexOrThrow(COLUMN_ID);
				columns.urlIndex = cursor.getColumnIndexOrThrow(COLUMN_URL);
				columns.thumbUrlIndex = cursor.getColumnIndexOrThrow(COLUMN_THUMB_URL);
				columns.pathIndex = cursor.getColumnIndexOrThrow(COLUMN_PATH);
				columns.totalBytesIndex = cursor.getColumnIndexOrThrow(COLUMN_TOTAL_BYTES);
				columns.statusIndex = cursor.getColumnIndexOrThrow(COLUMN_STATUS);
				columns.createTimeIndex = cursor.getColumnIndexOrThrow(COLUMN_CREATE_TIME);
				columns.lastModIndex = cursor.getColumnIndexOrThrow(COLUMN_LAST_MODIFIED);
				columns.categoryIndex = cursor.getColumnIndexOrThrow(COLUMN_CATEGORY);
				columns.currentBytesIndex = cursor.getColumnIndexOrThrow(COLUMN_CURRENT_BYTES);
				columns.titleIndex = cursor.getColumnIndexOrThrow(COLUMN_TITLE);
				columns.netIndex = cursor.getColumnIndexOrThrow(COLUMN_NET);
				columns.elapseIndex = cursor.getColumnIndexOrThrow(COLUMN_ELAPSE);
				columns.priorityIndex = cursor.getColumnIndexOrThrow(COLUMN_PRIORITY);
				columns.usernameIndex = cursor.getColumnIndexOrThrow(COLUMN_USERNAME);
				columns.userIdIndex = cursor.getColumnIndexOrThrow(COLUMN_USER_ID);
				columns.versionCodeIndex = cursor.getColumnIndexOrThrow(COLUMN_VERSION_CODE);
				columns.versionNameIndex = cursor.getColumnIndexOrThrow(COLUMN_VERSION_NAME);
				columns.packageIndex = cursor.getColumnIndexOrThrow(COLUMN_PACKAGE);
				columns.flagIndex = cursor.getColumnIndexOrThrow(COLUMN_FLAG);
				columns.objIndex = cursor.getColumnIndexOrThrow(COLUMN_OBJ);
				columns.msgIdIndex = cursor.getColumnIndexOrThrow(COLUMN_MSG_ID);
				// The last four use getColumnIndex, which returns -1 for an absent column instead
				// of throwing, so cursors whose projection omits them still work.
				columns.feedIdIndex = cursor.getColumnIndex(COLUMN_FEED_ID);
				columns.uploadIdIndex = cursor.getColumnIndex(COLUMN_UPLOAD_ID);
				columns.mergeIndex = cursor.getColumnIndex(COLUMN_MERGE);
				columns.crackIndex = cursor.getColumnIndex(COLUMN_CRACK);
			}
			return columns;
		}
	}
}
