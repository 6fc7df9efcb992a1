package com.brivanix.library.transfer;

import android.database.Cursor;
import android.net.Uri;

import com.brivanix.library.common.transfer.TransferContract;

/**
 * The transfer log rows of DmTransferProvider (authority com.brivanix.transfer2), one per file
 * sent or received, and the places of their columns in a cursor.
 */
public class LogsContract {
	public static final Uri CONTENT_URI = TransferContract.CONTENT_URI;

	/**
	 * Column indexes of a transfer log cursor. category is field4, the category name.
	 */
	public static class ColumnIndexes {
		public int title;
		public int category;
		public int currentSize;
		public int totalSize;
		public int path;
		public int status;
		public int version;
		public int senderName;
		public int createTime;
		public int duration;

		/**
		 * Throws IllegalArgumentException when the cursor lacks one of the columns.
		 */
		public static ColumnIndexes from(Cursor cursor) {
			ColumnIndexes i = new ColumnIndexes();
			i.title = cursor.getColumnIndexOrThrow("field5");
			i.category = cursor.getColumnIndexOrThrow("field4");
			i.currentSize = cursor.getColumnIndexOrThrow("field20");
			i.totalSize = cursor.getColumnIndexOrThrow("field16");
			i.path = cursor.getColumnIndexOrThrow("field3");
			i.status = cursor.getColumnIndexOrThrow("field17");
			i.version = cursor.getColumnIndexOrThrow("field21");
			i.senderName = cursor.getColumnIndexOrThrow("nick");
			i.createTime = cursor.getColumnIndexOrThrow("field18");
			i.duration = cursor.getColumnIndexOrThrow("field22");
			return i;
		}
	}
}
