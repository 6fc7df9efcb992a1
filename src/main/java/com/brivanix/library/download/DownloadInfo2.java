/*
 * Gathers the settings of one download request and turns them into a ContentValues row with
 * columns such as url, path and status. Callers construct it with the URL, thumbnail, size,
 * category and title, adjust further fields through setters, and then call toContentValues; later
 * setter calls do not change rows already built. File names are sanitized when set, and the
 * completion listener runs only when some caller invokes notifyComplete.
 */
package com.brivanix.library.download;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo2 {
	protected String url;
	protected String thumbUrl;
	protected String payload;
	protected long totalBytes = -1;
	protected String userId;
	protected String userName;
	protected String fileName;
	protected String savePath;
	protected String title;
	protected boolean priority;
	protected String extraJson;
	protected int network = 0;
	public String uploadId;
	protected long msgId;
	public int category;
	public long feedId;
	public int flag;
	private OnCompleteListener listener;

	public interface OnCompleteListener {
		public void onComplete(long downloadId, Uri uri);
	}

	public DownloadInfo2(String url, String thumbUrl, long totalBytes, int category, String title) {
		this.url = url;
		this.thumbUrl = thumbUrl;
		this.totalBytes = totalBytes;
		this.category = category;
		this.title = title;
	}

	public DownloadInfo2(String url, String thumbUrl, long totalBytes, int category, String title, String uploadId) {
		this(url, thumbUrl, totalBytes, category, title);
		this.uploadId = uploadId;
	}

	public void setUser(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public void setListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	public void setPath(String path, String fileName) {
		this.savePath = path;
		// Slashes, colons, quotes and similar characters become underscores here, so the name that
		// toContentValues appends cannot add directory levels.
		this.fileName = DownloadUtils.sanitizeFileName(fileName);
	}

	public void setPriority(boolean set) {
		this.priority = set;
	}

	public void setNetwork(int network) {
		this.network = network;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setPayload(String object) {
		payload = object;
	}
	
	public String getPayload() {
		return payload;
	}
	
	public void setExtra(String extraName, String extraInfo, JSONObject cr) {
		// A JSONException is swallowed, which leaves any earlier extraJson in place.
		try {
			JSONObject json = new JSONObject();
			json.put("name", extraName);
			json.put("info", extraInfo);
			json.put("cr", cr);
			extraJson = json.toString();
		} catch (JSONException e) {
		}
	}
	
	public void setCrack(String jsonString) {
		// Replaces extraJson wholesale, overriding anything setExtra built; the string goes into
		// the crack column as given.
		extraJson = jsonString;
	}

	/**
	 * Returns false when savePath is unset, names an existing non-directory, or cannot be created.
	 */
	public boolean ensureDirectory() {
		boolean success = false;
		if (savePath != null) {
			File file = new File(savePath);
			if (file.exists()) {
				success = file.isDirectory();
			} else {
				// mkdirs returns false if the directory appeared in the meantime, so isDirectory
				// is checked again before failure is reported.
				success = file.mkdirs() || file.isDirectory();
			}
		}
		return success;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("category", category);
		values.put("url", url);
		values.put("thumburl", thumbUrl);
		values.put("totalbytes", totalBytes);
		if (!TextUtils.isEmpty(fileName)) {
			// With savePath "/sdcard/dl" and fileName "a.apk" this stores "/sdcard/dl/a.apk"; an
			// unset savePath yields the text "null" followed by the separator.
			values.put("path", savePath + File.separator + fileName);
		} else {
			values.put("path", savePath + File.separator);
		}
		values.put("title", title);
		values.put("net", network);
		values.put("flag", flag);
		// Every new row starts with status 8, the same value DownloadQueue.add sets on the items
		// it queues.
		values.put("status", 8);
		values.put("createtime", System.currentTimeMillis());
		values.put("lastmod", System.currentTimeMillis());
		// Optional columns are left out rather than written as defaults: priority only when set,
		// obj and crack only when non-null, msgId only when positive.
		if (priority) {
			values.put("priority", 1);
		}
		values.put("userid", userId);
		values.put("username", userName);
		if (payload  != null) {
			values.put("obj", payload);
		}
		if (msgId > 0) {
			values.put("msgId", msgId);
		}
		if (extraJson != null) {
			values.put("crack", extraJson);
		}
		values.put("feedID", feedId);
		if (uploadId != null) {
			values.put("uploadID", uploadId);
		}
		return values;
	}

	/**
	 * Does nothing when no listener was set; the id and uri are passed through unchanged.
	 */
	public void notifyComplete(long id, Uri uri) {
		if (listener != null) {
			listener.onComplete(id, uri);
		}
	}
}
