/*
 * Defines the content-provider schema for queued uploads: the authority, the message table URI,
 * its column names, and its status and keep-on values. It also provides the insert helper, which
 * fills every unset column with a default before the row is written.
 */
package com.brivanix.library.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * / A schema for the queue of requests to upload, and their status and server
 * response.
 */
public final class UploadContract {
	public static final String AUTHORITY = "com.brivanix.zapya.upload";
	/**
	 * MESSAGE_URI and MessageEntry.CONTENT_URI both append "message" to this base, so they name
	 * the same table.
	 */
	static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	public static final Uri MESSAGE_URI = Uri.withAppendedPath(BASE_URI,
			"message");

	private UploadContract() {}

	public interface MessageColumns extends BaseColumns {

		String MESSAGE_ID = "message_id";

		String PROGRESS = "progress";

		String STATUS = "status";

		/**
		 * Initial status of every new row. UploadTask writes STATUS_PENDING over it at the start
		 * of each attempt.
		 */
		int STATUS_UNKNOWN = -1;

		int STATUS_PENDING = 0;

		int STATUS_SUCCESS = 1;

		int STATUS_FAILURE = 2;

		int STATUS_UPLOADING = 3;

		String KEY = "key";

		String TOKEN = "token";

		String FILE_PATH = "file_path";

		String THUMB_FILE_PATH = "thumb_file_path";

		String FILE_DOWNLOAD_ADDR = "file_download_addr";

		String THUMB_DOWNLOAD_ADDR = "thumb_download_addr";

		String EXTRA = "extra";

		String START_DATE = "start_date";

		String END_DATE = "end_date";

		/**
		 * Stored as KEEP_ON_VALUE or KEEP_OFF_VALUE; new rows start with KEEP_OFF_VALUE.
		 */
		String KEEP_ON_FLAG = "keep_on_flag";

		// the keep-on flag
		int KEEP_ON_VALUE = 1;
		// the keep-off flag
		int KEEP_OFF_VALUE = 0;
		
		//the group id
		String GROUP_ID = "group_id";
	}

	public static final class MessageEntry implements MessageColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				"message");

		static Uri insert(ContentResolver resolver, Uri uri, long messageId,
				String filePath, String thumbFilePath) {
			return insertWithGroup(resolver, uri, messageId, filePath, thumbFilePath, null);
		}
		
		/**
		 * Builds the row from the message id, the paths and the group id, then applies defaults. A
		 * null groupId is replaced with an empty string, while null paths stay null because
		 * applyDefaults has no default for them.
		 */
		static Uri insertWithGroup(ContentResolver resolver, Uri uri, long messageId,
				String filePath, String thumbFilePath,String groupId) {
			ContentValues cv = new ContentValues();
			cv.put(MESSAGE_ID, messageId);
			cv.put(FILE_PATH, filePath);
			cv.put(THUMB_FILE_PATH, thumbFilePath);
			cv.put(GROUP_ID, groupId);
			applyDefaults(cv);
			return resolver.insert(uri, cv);
		}

		/**
		 * Only columns that are absent or null get a default: empty strings for text, 0 for
		 * progress and dates, STATUS_UNKNOWN for status, and KEEP_OFF_VALUE for the keep-on flag.
		 */
		private static void applyDefaults(ContentValues cv) {
			if (cv.getAsString(KEY) == null) {
				cv.put(KEY, "");
			}
			if (cv.getAsString(EXTRA) == null) {
				cv.put(EXTRA, "");
			}
			if (cv.getAsDouble(PROGRESS) == null) {
				cv.put(PROGRESS, 0.0);
			}
			if (cv.getAsInteger(STATUS) == null) {
				cv.put(STATUS, STATUS_UNKNOWN);
			}
			if (cv.getAsString(TOKEN) == null) {
				cv.put(TOKEN, "");
			}
			if (cv.getAsString(FILE_DOWNLOAD_ADDR) == null) {
				cv.put(FILE_DOWNLOAD_ADDR, "");
			}
			if (cv.getAsString(THUMB_DOWNLOAD_ADDR) == null) {
				cv.put(THUMB_DOWNLOAD_ADDR, "");
			}
			if (cv.getAsLong(START_DATE) == null) {
				cv.put(START_DATE, 0l);
			}
			if (cv.getAsLong(END_DATE) == null) {
				cv.put(END_DATE, 0l);
			}
			if (cv.getAsInteger(KEEP_ON_FLAG) == null) {
				cv.put(KEEP_ON_FLAG, KEEP_OFF_VALUE);
			}
			if (cv.getAsString(GROUP_ID) == null) {
				cv.put(GROUP_ID, "");
			}
		}
	}
}
