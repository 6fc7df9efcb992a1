package com.brivanix.library.file.provider;

import android.database.Cursor;

/**
 * A message row (type 2) of the transfer table: field1 the message body, field2 its text,
 * field16 its flag, field17 its state (0 unread). The body parsed by its screen is kept with it
 * as the extra.
 */
public class FileMessage extends TransferItemBase {
	private final String content;
	private final String text;
	private final int flag;
	private final int state;
	private Object extra;

	public FileMessage(Cursor cursor) {
		super(cursor);
		content = getString(cursor, "field1");
		text = getString(cursor, "field2");
		flag = getInt(cursor, "field16");
		state = getInt(cursor, "field17");
	}

	public String getContent() {
		return content;
	}

	public String getText() {
		return text;
	}

	public int getFlag() {
		return flag;
	}

	public int getState() {
		return state;
	}

	public long getDate() {
		return date;
	}

	public String getName() {
		return nick;
	}

	public String getNickname() {
		return nick;
	}

	public boolean isIncoming() {
		return direction == DIRECTION_IN;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public Object getCustomMessage() {
		return extra;
	}

	public void setCustomMessage(Object message) {
		this.extra = message;
	}
}
