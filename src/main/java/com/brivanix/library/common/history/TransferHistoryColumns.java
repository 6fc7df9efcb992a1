package com.brivanix.library.common.history;

import android.net.Uri;

import com.brivanix.library.common.transfer.TransferContract;

/**
 * The transfer history rows of DmTransferProvider and the places of their columns in a cursor.
 */
public class TransferHistoryColumns {
	public static final Uri DM_HISTORY_CONTENT_URI = TransferContract.CONTENT_URI;

	/**
	 * The sender's app version kept with a received app (field21); null when none was kept.
	 */
	public static String getVersionName(String stored) {
		if (stored == null || stored.trim().length() == 0 || "0".equals(stored.trim())) {
			return null;
		}
		return stored.trim();
	}

	/**
	 * Cursor column indexes, filled by the reader with getColumnIndexOrThrow.
	 */
	public static class ColumnIndexes {
		public int idIndex;
		public int deviceIndex;
		public int nickIndex;
		public int field1Index;
		public int field2Index;
		public int pathIndex;
		public int totalSizeIndex;
		public int statusIndex;
		public int timeIndex;
		public int field19Index;
		public int typeIndex;
		public int transferredSizeIndex;
		public int directionIndex;
		public int field21Index;
		public int field32Index;
		public int field32AltIndex;
		public int nameIndex;
		public int field6Index;
		public int field7Index;
		public int field8Index;
		public int field23Index;
		public int field9Index;
		public int versionIndex;
		public int takesIndex;
		public int field24Index;
	}
}
