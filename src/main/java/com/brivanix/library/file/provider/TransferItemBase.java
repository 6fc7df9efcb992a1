package com.brivanix.library.file.provider;

import android.database.Cursor;

/**
 * A row of a user's transfer table in DmTransferProvider: a file (TransferItem) or a message
 * (FileMessage). The columns every row has are read here; a column the query left out reads as
 * empty.
 */
public abstract class TransferItemBase {
	/** direction: 0 received, 1 sent. */
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;

	protected int id;
	protected String userId;
	protected String nick;
	protected int direction;
	protected long date;
	protected long session;

	protected TransferItemBase(Cursor cursor) {
		id = getInt(cursor, "_id");
		userId = getString(cursor, "userid");
		nick = getString(cursor, "nick");
		direction = getInt(cursor, "direction");
		date = getLong(cursor, "date");
		session = getLong(cursor, "session");
	}

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * 1 when the local user sent the row, 0 when another user did.
	 */
	public int getType() {
		return direction == DIRECTION_OUT ? 1 : 0;
	}

	public boolean isOutgoing() {
		return direction == DIRECTION_OUT;
	}

	/**
	 * The session (connection) the row belongs to.
	 */
	public long getThreadId() {
		return session;
	}

	public long getTime() {
		return date;
	}

	protected static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	protected static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	protected static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getLong(index);
	}
}
