/*
 * Holds one download row in memory and acts on it. DownloadInfoReader fills an instance from the
 * cursor's current row and derives its row URI. setStatus and startDownload write the status
 * column back through that URI. Callers request pause, suspend, stop or cancel by setting
 * controlState, and transfer code polls checkControlState, which turns a pending request into a
 * DownloadError. Equality and hashing use only downloadId.
 */
package com.brivanix.library.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.listener.CallbackHolder;
import com.brivanix.library.listener.ParseCallback;
import com.brivanix.library.listener.VideoInfo;

import java.io.File;

public class DownloadInfo {

	public long downloadId;

	public String uploadId;

	public String url;

	public String path;

	public Uri uri;

	public int status;

	public long totalBytes;

	public int category;

	public long currentBytes;

	public long elapse;

	public String title;

	public int network = DownloadDatabaseHelper.NET_NONE;

	public int priority;

	public long msgId = 0;

	public int flags = 0;

	public String obj;

	public VideoInfo crackInfo;

	/**
	 * Written by the request methods and read by checkControlState, all under this object's
	 * monitor.
	 */
	public int controlState = STATE_NONE;

	public static final int STATE_NONE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_SUSPENDED = 2;
	public static final int STATE_RESUMING = 3;
	public static final int STATE_CANCELLED = 4;
	public static final int STATE_STOPPED = 5;

	/**
	 * volatile, so a value set on one thread is visible to others; startDownload sets it, which
	 * makes any second call return false.
	 */
	public volatile boolean cancelled = false;
	public boolean finished = false;

	private Context context;

	private DownloadInfo(Context context) {
		this.context = context;
	}

	public int getNetworkType() {
		return DownloadUtils.getNetworkState(network, context);
	}

	public void setStatus(int status) {
		// Skips the provider write when the status is unchanged; otherwise only the status column
		// is updated.
		if (this.status == status)
			return;
		this.status = status;
		ContentValues values = new ContentValues();
		values.put(DownloadDatabaseHelper.COLUMN_STATUS, Integer.valueOf(this.status));
		context.getContentResolver().update(getUri(), values, null, null);
	}

	/**
	 * Runs at most once per instance. It returns false if cancelled is already set, and it sets
	 * cancelled before handing off, even when no ParseCallback is registered and it then returns
	 * false. Before that, the row is marked STATUS_MERGING and any pending control request is
	 * dropped.
	 */
	boolean startDownload(DownloadObserver observer) {
		if (cancelled) {
			return false;
		}
		if (status != DownloadDatabaseHelper.STATUS_MERGING) {
			this.status = DownloadDatabaseHelper.STATUS_MERGING;
			ContentValues values = new ContentValues();
			values.put(DownloadDatabaseHelper.COLUMN_STATUS, Integer.valueOf(this.status));
			context.getContentResolver().update(getUri(), values, null, null);
		}
		controlState = STATE_NONE;
		cancelled = true;
		ParseCallback callback = CallbackHolder.getCallback();
		if(callback != null) {
			callback.startDownload(context, this, observer);
			return true;
		}
		return false;
	}

	public Uri getUri() {
		return uri;
	}

	public void requestSuspend() {
		synchronized (this) {
			controlState = STATE_SUSPENDED;
		}
	}

	public void requestSuspendAll() {
		synchronized (this) {
			controlState = STATE_RESUMING;
		}
	}

	public void requestPause() {
		synchronized (this) {
			controlState = STATE_ACTIVE;
		}
	}

	public void requestStop() {
		synchronized (this) {
			controlState = STATE_STOPPED;
		}
	}

	public void requestCancel() {
		synchronized (this) {
			controlState = STATE_CANCELLED;
		}
	}

	public void deleteFiles() {
		// A negative count, such as the column default of -1, means nothing is deleted.
		if (currentBytes < 0) {
			return;
		}
		// Resumable downloads are removed only when FLAG_SINGLE_FILE is set. A crackInfo with
		// exactly one clip deletes path and path.dm; otherwise path is deleted recursively.
		// Non-resumable downloads lose path.dm and path.
		if ((flags & DownloadDatabaseHelper.FLAG_RESUMABLE) != 0) {
			if ((flags & DownloadDatabaseHelper.FLAG_SINGLE_FILE) == DownloadDatabaseHelper.FLAG_SINGLE_FILE) {
				if(crackInfo != null && crackInfo.clips.length == 1) {	
					File file = new File(path);
					if(!file.delete()) {
						DebugLog.log("jdoe", "delete file failed. " + file.getAbsolutePath());	
					}
					file = new File(path + ".dm");
					 file.delete();
				} else {
					File file = new File(path);
					DownloadUtils.deleteRecursive(file);					
				}
			}
		} else {
			File file = new File(path + ".dm");
			file.delete();
			file = new File(path);
			file.delete();
		}
	}
	
	public void cleanupPartial() {
		// Rows in STATUS_IDLE are left alone.
		if(status == 0) {
			return;
		}
		if((flags & DownloadDatabaseHelper.FLAG_RESUMABLE) != 0) {				
			deleteFiles();
		} else {
			File file = new File(path + ".dm");
			file.delete();
		}
	}

	public static class DownloadInfoReader {
		private Cursor cursor;
		private CharArrayBuffer copyBuffer;
		private CharArrayBuffer valueBuffer;

		public DownloadInfoReader(Cursor c) {
			this.cursor = c;
		}

		public DownloadInfo build(Context context) {
			DownloadInfo info = new DownloadInfo(context);
			populate(info);
			return info;
		}

		private void populate(DownloadInfo reader) {
			reader.downloadId = readLong(DownloadDatabaseHelper.COLUMN_ID);
			reader.currentBytes = readLong(DownloadDatabaseHelper.COLUMN_CURRENT_BYTES);
			// The fields of a new instance are still null, so readString reads each value
			// directly.
			reader.url = readString(reader.url, DownloadDatabaseHelper.COLUMN_URL);
			reader.path = readString(reader.path, DownloadDatabaseHelper.COLUMN_PATH);
			reader.status = readInt(DownloadDatabaseHelper.COLUMN_STATUS);
			reader.totalBytes = readLong(DownloadDatabaseHelper.COLUMN_TOTAL_BYTES);
			reader.elapse = readLong(DownloadDatabaseHelper.COLUMN_ELAPSE);
			reader.title = readString(reader.title, DownloadDatabaseHelper.COLUMN_TITLE);
			reader.network = readInt(DownloadDatabaseHelper.COLUMN_NET);
			reader.priority = readInt(DownloadDatabaseHelper.COLUMN_PRIORITY);
			// The row URI is CONTENT_URI with downloadId appended; setStatus and startDownload
			// update through it.
			reader.uri = ContentUris.withAppendedId(DownloadDatabaseHelper.CONTENT_URI, reader.downloadId);
			reader.msgId = readLong(DownloadDatabaseHelper.COLUMN_MSG_ID);
			reader.flags = readInt(DownloadDatabaseHelper.COLUMN_FLAG);
			reader.category = readInt(DownloadDatabaseHelper.COLUMN_CATEGORY);
			reader.uploadId = readString(null, DownloadDatabaseHelper.COLUMN_UPLOAD_ID);
			reader.obj = readString(null, DownloadDatabaseHelper.COLUMN_OBJ);
			String crack = readString(null, DownloadDatabaseHelper.COLUMN_CRACK);
			// crackInfo is never null after this: an empty or null column yields a VideoInfo built
			// from an empty string.
			if (!TextUtils.isEmpty(crack)) {
				reader.crackInfo = new VideoInfo(crack);
			} else {
				reader.crackInfo = new VideoInfo("");
			}
		}

		/**
		 * When old is non-null, the column is copied into a reusable buffer and old itself is
		 * returned if its characters match. For example, old "abc" and stored "abd" both have
		 * length 3; the loop finds 'c' != 'd' at index 2 and returns a new "abd".
		 */
		private String readString(String old, String column) {
			String s = null;
			int colIndex = cursor.getColumnIndexOrThrow(column);
			if (old == null) {
				s = cursor.getString(colIndex);
			} else {
				if (copyBuffer == null) {
					copyBuffer = new CharArrayBuffer(128);
				}
				cursor.copyStringToBuffer(colIndex, copyBuffer);
				int size = copyBuffer.sizeCopied;
				if (size != old.length()) {
					s = new String(copyBuffer.data, 0, size);
				} else {
					if (valueBuffer == null || valueBuffer.sizeCopied < size) {
						valueBuffer = new CharArrayBuffer(size);
					}
					char[] chars2 = valueBuffer.data;
					char[] chars1 = copyBuffer.data;
					old.getChars(0, size, chars2, 0);
					for (int i = size - 1; i >= 0; i--) {
						if (chars2[i] != chars1[i]) {
							s = new String(chars1, 0, size);
							break;
						}
					}
					if (s == null) {
						s = old;
					}
				}
			}
			return s;
		}

		private Integer readInt(String column) {
			// getColumnIndexOrThrow turns a missing column into an IllegalArgumentException; the
			// boxed result is unboxed on assignment in populate.
			return cursor.getInt(cursor.getColumnIndexOrThrow(column));
		}

		private Long readLong(String column) {
			return cursor.getLong(cursor.getColumnIndexOrThrow(column));
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high and low 32 bits of the id: id 5 gives 31 * 1 + 5 = 36.
		result = prime * result + (int) (downloadId ^ (downloadId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadInfo other = (DownloadInfo) obj;
		if (downloadId != other.downloadId)
			return false;
		return true;
	}

	public void broadcastStatus(int flag) {
		Intent intent = new Intent();
		intent.setAction(DownloadDatabaseHelper.ACTION_DOWNLOAD);
		intent.putExtra(DownloadDatabaseHelper.EXTRA_ID, downloadId);
		intent.putExtra(DownloadDatabaseHelper.EXTRA_FLAG, flag);
		intent.putExtra(DownloadDatabaseHelper.EXTRA_STATUS, status);
		intent.putExtra(DownloadDatabaseHelper.EXTRA_MSG_ID, msgId);
		intent.putExtra(DownloadDatabaseHelper.EXTRA_UPLOAD_ID, uploadId);
		// Path and title are added only when flag is 1 and status is 0.
		if (flag == 1) {
			if (status == 0) {
				intent.putExtra(DownloadDatabaseHelper.EXTRA_PATH, path);
				intent.putExtra("feedname", title);
			}
		}
		context.sendBroadcast(intent);
	}

	// throws when the owner has requested to interrupt the transfer
	public void checkControlState() throws DownloadError {
		synchronized (this) {
			// Each request maps to an error code: STATE_ACTIVE 7, STATE_SUSPENDED 100,
			// STATE_RESUMING 101, STATE_CANCELLED 103, STATE_STOPPED 11. All but STATE_STOPPED are
			// reset to STATE_NONE, so each fires once, while a stop request throws on every later
			// check.
			if (controlState == STATE_ACTIVE) {
				controlState = STATE_NONE;
				throw new DownloadError(7, "download paused by owner");
			} else if (controlState == STATE_SUSPENDED) {
				controlState = STATE_NONE;
				throw new DownloadError(100, "download suspend by owner");
			} else if (controlState == STATE_RESUMING) {
				controlState = STATE_NONE;
				throw new DownloadError(101, "download suspend by owner");
			} else if (controlState == STATE_CANCELLED) {
				controlState = STATE_NONE;
				throw new DownloadError(103, "download cancel by owner");
			} else if (controlState == STATE_STOPPED) {
				throw new DownloadError(11, "download stop by owner");
			}
		}

	}

	public boolean hasFlag(int flag) {
		// True only when every bit of flag is set. With flags 6 (FLAG_HIDDEN | FLAG_RESUMABLE),
		// hasFlag(FLAG_HIDDEN | FLAG_SILENT) computes 6 & 3 = 2, not 3, so it returns false.
		if ((flags & flag) == flag) {
			return true;
		}
		return false;
	}
	
	public void addFlag(int flag) {
		// Changes only the in-memory flags; nothing is written to the database here.
		flags |= flag;
	}
	
	public void removeFlag(int flag) {
		flags &= ~flag;
	}
}
