package com.brivanix.library.file.provider;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file row (type 0) of the transfer table. Columns, as the provider and DmFilePropertyDialog
 * use them: field1 the file's address at its source, field3 the local path, field4 the category
 * name, field5 the title, field6 the share's JSON, field16 the total size, field17 the status,
 * field18 the time, field20 the bytes done, field23 where it comes from (0 a nearby device),
 * field25 what a waiting transfer waits for (0 its turn, 1 the sender).
 */
public class TransferItem extends TransferItemBase {
	private final String key;
	private final String filePath;
	private final String categoryName;
	private final String title;
	private final String json;
	private final long totalSize;
	private final int status;
	private final long time;
	private final long currentSize;
	private final int userFrom;
	private final int transferType;

	public TransferItem(Cursor cursor) {
		super(cursor);
		key = getString(cursor, "field1");
		filePath = getString(cursor, "field3");
		categoryName = getString(cursor, "field4");
		title = getString(cursor, "field5");
		json = getString(cursor, "field6");
		totalSize = getLong(cursor, "field16");
		status = getInt(cursor, "field17");
		time = getLong(cursor, "field18");
		currentSize = getLong(cursor, "field20");
		userFrom = getInt(cursor, "field23");
		transferType = getInt(cursor, "field25");
	}

	public String getKey() {
		return key;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * The received package file an app row installs from.
	 */
	public String getAppData() {
		return filePath;
	}

	/**
	 * 0 app, 1 music, 2 video, 3 photo, 4 anything else.
	 */
	public int getCategory() {
		if ("app".equals(categoryName)) {
			return 0;
		} else if ("audio".equals(categoryName) || "music".equals(categoryName)) {
			return 1;
		} else if ("video".equals(categoryName)) {
			return 2;
		} else if ("image".equals(categoryName)) {
			return 3;
		}
		return 4;
	}

	public String getTitle() {
		return title;
	}

	public String getJson() {
		return json;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public long getTime() {
		return time != 0 ? time : date;
	}

	/**
	 * The batch the file was sent in.
	 */
	public long getBatchId() {
		return session;
	}

	public boolean isReceive() {
		return direction == DIRECTION_IN;
	}

	public boolean isSend() {
		return direction == DIRECTION_OUT;
	}

	public int getUserFrom() {
		return userFrom;
	}

	public int getTransferType() {
		return transferType;
	}

	/**
	 * The other user's name, as format arguments.
	 */
	public Object[] getPeerName() {
		return new Object[] { nick };
	}

	/**
	 * The file as JSON, handed on when the row is dragged to a user.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("key", key);
			json.put("path", filePath);
			json.put("title", title);
			json.put("category", categoryName);
			json.put("size", totalSize);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
