/*
 * Maps one row of the message table to an object. fromCursor reads the current row by column name;
 * queryFirst runs a query and maps only its first row, closing the cursor in every case and
 * returning null when there is no cursor or no row; queryById targets one row by appending the id
 * to MessageContract.CONTENT_URI. The parcel carries the row fields but not extraCount or payload.
 */
package com.brivanix.library.object;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.library.provider.contract.MessageContract;

public class DmMessage implements Parcelable {
	public static DmMessage fromCursor(Cursor cursor) {
		// The cursor must sit on a row, and getColumnIndex gives -1 for an absent column, so the
		// query must return every column read here.
		DmMessage message = new DmMessage();
		message.messageId = cursor.getLong(cursor.getColumnIndex("_id"));
		message.type = cursor.getInt(cursor.getColumnIndex("type"));
		message.fromUser = cursor.getString(cursor.getColumnIndex("fromUser"));
		message.resource = cursor.getString(cursor.getColumnIndex("resource"));
		message.name = cursor.getString(cursor.getColumnIndex("name"));
		message.status = cursor.getInt(cursor.getColumnIndex("status"));
		message.direction = cursor.getInt(cursor.getColumnIndex("dir"));
		message.content = cursor.getString(cursor.getColumnIndex("message"));
		message.date = cursor.getLong(cursor.getColumnIndex("date"));
		message.flag = cursor.getInt(cursor.getColumnIndex("flag"));
		message.localInfo = cursor.getString(cursor.getColumnIndex("local"));
		message.localPath = cursor.getString(cursor.getColumnIndex("lp"));
		return message;
	}

	public final boolean isSent() {
		return direction == 0;
	}

	/**
	 * An outgoing row still pending while it is handed to the xmpp service.
	 */
	public final boolean isSending() {
		return direction == MessageContract.DIR_SEND && status == MessageContract.STATUS_PENDING;
	}

	public static DmMessage queryFirst(ContentResolver cr, Uri uri) {
		DmMessage message = null;
		// A null projection asks for all columns, which fromCursor needs.
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					message = fromCursor(cursor);
				}
			} finally {
				// Closing in finally releases the cursor even if fromCursor throws.
				cursor.close();
			}
		}
		return message;
	}

	public static DmMessage queryById(ContentResolver cr, long id) {
		return queryFirst(cr, ContentUris.withAppendedId(MessageContract.CONTENT_URI, id));
	}

	public long messageId;
	public int type;
	public String fromUser;
	public String resource;
	public String name;
	public int status;
	public int direction;
	public String content;
	public long date;
	public int flag;
	/**
	 * Neither filled by fromCursor nor parcelled.
	 */
	public int extraCount;

	// local
	public Object payload;
	/**
	 * localInfo and localPath come from the "local" and "lp" columns and are parcelled, unlike
	 * payload.
	 */
	public String localInfo;
	public String localPath;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.messageId);
		dest.writeInt(this.type);
		dest.writeString(this.fromUser);
		dest.writeString(this.resource);
		dest.writeString(this.name);
		dest.writeInt(this.status);
		dest.writeInt(this.direction);
		dest.writeString(this.content);
		dest.writeLong(this.date);
		dest.writeInt(this.flag);
		dest.writeString(this.localInfo);
		dest.writeString(this.localPath);
	}

	public static final Parcelable.Creator<DmMessage> CREATOR = new MessageCreator();

}
