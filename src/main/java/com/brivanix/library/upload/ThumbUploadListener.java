/*
 * Handles the result of the thumbnail upload. On success it stores the server's "u" value as the
 * thumbnail address, both in memory and in the row, then posts the main-file upload onto the
 * task's handler. On any other result, including a null info, the task is marked failed and the
 * main file is never sent.
 */
package com.brivanix.library.upload;

import android.content.ContentValues;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.upload.UploadContract.MessageColumns;

import org.json.JSONObject;

class ThumbUploadListener implements com.qiniu.android.storage.UpCompletionHandler {
	final UploadTask task;

	ThumbUploadListener(UploadTask task) {
		this.task = task;
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject res) {
		DebugLog.error(UploadTask.TAG, "Upload thumb response " + info);
		if (info != null && info.isOK()) {
			ContentValues cv = new ContentValues();
			task.message.thumbDownloadAddr = res.optString("u");
			cv.put(MessageColumns.THUMB_DOWNLOAD_ADDR, res.optString("u"));
			task.message.thumbDownloadAddr = res.optString("u");
			task.saveValues(cv);
			task.handler.post(new ThumbUploadRunnable(this));
		} else {
			task.setStatus(MessageColumns.STATUS_FAILURE);
		}
	}
}
