/*
 * Stores job records in a jobs table with an id, a count, a mode and a text payload, and serves
 * them through a content provider keyed on the jobs path. A path with a second segment addresses a
 * single row. That segment is escaped as a quoted SQL literal and combined with any caller
 * selection using AND. The database helper rebuilds the table from scratch both on creation and on
 * upgrade. Queries go through a projection map limited to the four columns.
 */
package com.brivanix.library.provider;

import android.content.ContentProvider;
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

import java.util.HashMap;

public class DmJobProvider extends ContentProvider {

	private static final int MATCH_JOBS = 0;
	private static final int MATCH_JOB_ID = 1;

	private final static String TYPE_DIR = "vnd.brivanix.cursor.dir/job";
	private final static String TYPE_ITEM = "vnd.brivanix.cursor.item/job";

	private static class JobDatabaseHelper extends SQLiteOpenHelper {

		public JobDatabaseHelper(Context context, String name
				, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dropping first lets onUpgrade reuse this method, so an upgrade discards all existing
			// rows.
			db.execSQL("DROP TABLE IF EXISTS jobs");
			db.execSQL("CREATE TABLE IF NOT EXISTS jobs ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "count INTEGER, "
					+ "mode INTEGER, "
					+ "job TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
		
	}

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Only these four names can be requested in a query; with the map set, SQLiteQueryBuilder
	 * refuses other column names.
	 */
	private static HashMap<String, String> projectionMap;
	static {
		uriMatcher.addURI("com.brivanix.job", "jobs", MATCH_JOBS);
		// The * wildcard accepts any text, not just digits, so the id segment is always escaped
		// before it reaches SQL.
		uriMatcher.addURI("com.brivanix.job", "jobs/*", MATCH_JOB_ID);

		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("count", "count");
		projectionMap.put("mode", "mode");
		projectionMap.put("job", "job");
	}
	
	private JobDatabaseHelper dbHelper;
	
	public DmJobProvider() {
	}

	@Override
	public boolean onCreate() {
		// Version 2 of job2.db; raising the number triggers onUpgrade, which wipes the table.
		dbHelper = new JobDatabaseHelper(getContext().getApplicationContext(),
				"job2.db", 2);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		int match = uriMatcher.match(uri);
		switch (match) {
		case MATCH_JOBS:
			type = TYPE_DIR;
			break;
		case MATCH_JOB_ID:
			type = TYPE_ITEM;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		if (match != MATCH_JOBS)
			throw new IllegalArgumentException("Unnown URI" + uri);
		// A missing count defaults to 5, written into the caller's ContentValues before the
		// insert.
		if (!values.containsKey("count")) {
			values.put("count", Integer.valueOf(5));
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("jobs",
				null, values);
		// SQLiteDatabase.insert returns -1 on failure, which this check turns into an SQLException
		// rather than a null URI.
		if (rowId > 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}
		throw new SQLException("Failed to insert row into" + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case MATCH_JOBS:
			match = db.delete("jobs", selection, selectionArgs);
			break;
		case MATCH_JOB_ID:
			String segment = uri.getPathSegments().get(1);
			// For jobs/7 with selection mode=1 the clause becomes _id='7' AND (mode=1), and
			// selectionArgs fill only the caller's part.
			match = db.delete(
					"jobs",
					"_id"
							+ "="
							+ DatabaseUtils.sqlEscapeString(segment)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unnown URI" + uri);
		}

		return match;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int match = 0;
		switch (uriMatcher.match(uri)) {
		case MATCH_JOBS:
			match = db.update("jobs", values, selection, selectionArgs);
			break;
		case MATCH_JOB_ID:
			String segment = uri.getPathSegments().get(1);
			// Same clause shape as delete, so values are written only to that row, and only if it
			// also meets the caller's selection.
			match = db.update(
					"jobs",
					values,
					"_id"
							+ "="
							+ DatabaseUtils.sqlEscapeString(segment)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI " + uri);
		}
		
		return match;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case MATCH_JOBS:
			qb.setTables("jobs");
			qb.setProjectionMap(projectionMap);
			break;
		case MATCH_JOB_ID:
			qb.setTables("jobs");
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("_id=");
			// The id goes in as an escaped literal, and the builder joins it with the caller's
			// selection.
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return qb.query(dbHelper.getReadableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);
	}

}
