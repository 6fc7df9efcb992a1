/*
 * Exposes a download table named dl through a content provider with two URI shapes: the whole
 * table, and one row addressed by numeric id. Each public operation matches the URI first, then
 * builds a WHERE clause that joins the caller's selection with an id filter. It runs that clause
 * against the helper's database and notifies observers on the configured URIs. Inserts first look
 * for an existing row with the same path and reuse it instead of adding another. Query results are
 * wrapped so they can still fill cursor windows across processes.
 */
package com.brivanix.library.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.brivanix.library.download.DownloadDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DmDownloadProvider extends ContentProvider {

	private static final int MATCH_DOWNLOADS = 1;
	private static final int MATCH_DOWNLOAD_ID = 2;

	private static final String TYPE_DIR = "vnd.brivanix.cursor.dir/download";
	private static final String TYPE_ITEM = "vnd.brivanix.cursor.item/download";

	/**
	 * Starts as an empty URI so the array is never null; onCreate replaces it with the download
	 * table's content URI. Being static, it is shared by every instance of this provider.
	 */
	private static Uri[] notifyUris = new Uri[] { Uri.EMPTY };
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private SQLiteOpenHelper dbHelper = null;

	public DmDownloadProvider() {
	}

	@Override
	public boolean onCreate() {
		uriMatcher.addURI("com.brivanix.download", "download",
				MATCH_DOWNLOADS);
		// The # wildcard matches only digits, so notifyChange2 can parse this segment as a long.
		uriMatcher.addURI("com.brivanix.download", "download/#",
				MATCH_DOWNLOAD_ID);
		notifyUris = new Uri[] { DownloadDatabaseHelper.CONTENT_URI };

		dbHelper = new DownloadDatabaseHelper(
				getContext());

		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		int match = uriMatcher.match(uri);
		switch (match) {
		case MATCH_DOWNLOADS:
			type = TYPE_DIR;
			break;
		case MATCH_DOWNLOAD_ID:
			type = TYPE_ITEM;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		return type;
	}

	private String getDownloadId(Uri uri) {
		// Index 1 is the segment after download; for download/42 this returns 42.
		return uri.getPathSegments().get(1);
	}

	/**
	 * For a single-row URI the id is appended to each notify URI, so download/42 announces a
	 * change on the content URI with /42 added; table URIs notify the bare content URIs.
	 */
	private void notifyChange2(Uri uri, int match) {
		Long downloadId = null;
		if (match == MATCH_DOWNLOAD_ID) {
			downloadId = Long.parseLong(getDownloadId(uri));
		}

		for (Uri uri2 : notifyUris) {
			if (downloadId != null) {
				uri2 = ContentUris.withAppendedId(uri2, downloadId.longValue());
			}
			getContext().getContentResolver().notifyChange(uri2, null);
		}
	}

	// Looks for a row with the same path; if found, marks it with status 8
	// (unless already 8 or 9) and returns its id, otherwise returns -1.
	private long resetExistingDownload(ContentValues values) {
		String[] projection = new String[] { "_id",
				"status" };
		String selection = "path=? AND status!=?";
		// Goes through this provider's own query, so the result arrives already wrapped and the
		// clause passes through buildSelection with no id filter.
		Cursor cursor = query(DownloadDatabaseHelper.CONTENT_URI,
				projection, selection,
				new String[] { values.getAsString("path"),
						String.valueOf(0) }, null);

		try {
			int count = cursor != null ? cursor.getCount() : 0;
			if (count > 0) {
				cursor.moveToFirst();
				long rowId = cursor.getLong(0);
				int status = cursor.getInt(1);
				Uri uri = ContentUris.withAppendedId(
						DownloadDatabaseHelper.CONTENT_URI, rowId);
				if (status != 8
						&& status != 9) {
					ContentValues values2 = new ContentValues();
					values2.put("status",
							Integer.valueOf(8));
					update(uri, values2, null, null);
				}
				// The id is returned whether or not the status was rewritten, so insert reuses the
				// row either way.
				return rowId;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	private long insertDownload(ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = "dl";
		return db.insert(table, null, values);

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		if (match != MATCH_DOWNLOADS) {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}

		// A reused row returns here without its own notification; only the update inside
		// resetExistingDownload notifies, and only when that update runs.
		long rowId = resetExistingDownload(values);
		if (rowId >= 0) {
			return ContentUris.withAppendedId(uri, rowId);
		}

		rowId = insertDownload(values);
		// SQLiteDatabase.insert reports failure as -1, which this method passes on as a null URI.
		if (rowId == -1) {
			return null;
		}
		notifyChange2(uri, match);
		return ContentUris.withAppendedId(uri, rowId);
	}

	private Cursor queryDownloads(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			int match) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SelectionBuilder selectionBuilder = buildSelection(uri, selection,
				selectionArgs, match);
		Cursor cursor = db.query("dl", projection,
				selectionBuilder.getSelection(),
				selectionBuilder.getSelectionArgs(), null, null, sortOrder);

		if (cursor != null) {
			// Wrapping keeps the CrossProcessCursor methods reachable through the returned cursor.
			cursor = new DownloadCursor(cursor);
		}
		return cursor;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = uriMatcher.match(uri);
		Cursor cursor = null;

		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		if (match == MATCH_DOWNLOADS || match == MATCH_DOWNLOAD_ID) {
			cursor = queryDownloads(uri, projection, selection, selectionArgs,
					sortOrder, match);
		}

		if (cursor != null) {
			// Registers the request URI so observers of it are told of later changes.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	private int deleteDownloads(Uri uri, String selection,
			String[] selectionArgs, int match) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SelectionBuilder selectionBuilder = buildSelection(uri, selection,
				selectionArgs, match);
		SelectionBuilder builder = new SelectionBuilder(selectionBuilder);
		int rows = db.delete("dl", builder.getSelection(),
				builder.getSelectionArgs());
		// Observers are notified even when no rows were deleted.
		notifyChange2(uri, match);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int match = uriMatcher.match(uri);

		switch (match) {
		case MATCH_DOWNLOADS:
		case MATCH_DOWNLOAD_ID:
			count = deleteDownloads(uri, selection, selectionArgs, match);
			break;
		default:
			throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}

		return count;
	}

	private int updateDownloads(Uri uri, ContentValues values,
			String selection, String[] selectionArgs, int match) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SelectionBuilder selectionBuilder = buildSelection(uri, selection,
				selectionArgs, match);
		// An empty set of values skips the database and reports 0 rows changed.
		if (values.size() > 0) {
			count = db.update("dl", values, selectionBuilder.getSelection(),
					selectionBuilder.getSelectionArgs());
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		int match = uriMatcher.match(uri);

		switch (match) {
		case MATCH_DOWNLOADS:
		case MATCH_DOWNLOAD_ID:
			count = updateDownloads(uri, values, selection, selectionArgs,
					match);
			// Observers are notified after every update, including ones that changed no rows.
			notifyChange2(uri, match);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}

		return count;
	}

	private SelectionBuilder buildSelection(Uri uri, String selection,
			String[] selectionArgs, int match) {
		// The caller's clause comes first and the id clause second, so arguments line up with
		// placeholders: selection status=? with args {3} on download/42 yields (status=?) AND (_id
		// = ?) with args 3, 42.
		SelectionBuilder builder = new SelectionBuilder();
		builder.addSelection(selection, selectionArgs);
		if (match == MATCH_DOWNLOAD_ID) {
			String whereId = "_id = ?";
			String[] whereArgs = new String[] { getDownloadId(uri) };
			builder.addSelection(whereId, whereArgs);
		}

		return builder;
	}

	/**
	 * Accumulates WHERE fragments and their arguments side by side, each fragment parenthesised
	 * and joined with AND.
	 */
	private static class SelectionBuilder {
		public StringBuilder selection;
		public List<String> selectionArgs;

		public SelectionBuilder() {
			selection = new StringBuilder();
			selectionArgs = new ArrayList<String>();
		}

		public SelectionBuilder(SelectionBuilder other) {
			selection = new StringBuilder();
			selection.append(other.selection);
			selectionArgs = new ArrayList<String>();
			for (String value : other.selectionArgs) {
				selectionArgs.add(value);
			}
		}

		public <T> SelectionBuilder addSelection(String where, T... values) {
			// An empty fragment is skipped together with any values passed with it, keeping
			// placeholders and arguments in step.
			if (where == null || where.length() == 0) {
				return this;
			}

			if (selection.length() != 0) {
				selection.append(" AND ");
			}

			selection.append("(");
			selection.append(where);
			selection.append(")");

			if (values != null) {
				for (T value : values) {
					// Arguments are stored as strings, the form SQLite selection arguments take.
					selectionArgs.add(value.toString());
				}
			}
			return this;
		}

		public String getSelection() {
			return selection.toString();
		}

		public String[] getSelectionArgs() {
			String[] sel = new String[selectionArgs.size()];
			return selectionArgs.toArray(sel);
		}
	}

	/**
	 * Passes window filling and cursor movement straight to the wrapped cursor; the constructor's
	 * cast means the wrapped cursor must implement CrossProcessCursor, or a ClassCastException
	 * follows.
	 */
	private class DownloadCursor extends CursorWrapper implements
			CrossProcessCursor {
		private CrossProcessCursor crossCursor;

		public DownloadCursor(Cursor cursor) {
			super(cursor);

			this.crossCursor = (CrossProcessCursor) cursor;
		}

		/**
		 * Both reject methods always throw SecurityException instead of returning.
		 */
		public boolean rejectDeactivate() {
			throw new SecurityException("Download manager cursors are read-only");
		}

		public boolean rejectRequery() {
			throw new SecurityException("Download manager cursors are read-only");
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			crossCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return crossCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return crossCursor.onMove(oldPosition, newPosition);
		}
	}

}
