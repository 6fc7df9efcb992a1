/*
 * Receives the main file's upload result and closes the task. A success stores the response's "u"
 * value as the file download address, in the same row update as STATUS_SUCCESS. Any other result
 * ends with STATUS_FAILURE, and both paths stamp the end date and broadcast through updateStatus.
 */
package com.brivanix.library.upload;

import android.content.ContentValues;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.upload.UploadContract.MessageColumns;

import org.json.JSONObject;

/**
 * 文件上传结果监听
 */
class UploadCompletionListener implements com.qiniu.android.storage.UpCompletionHandler {

	final UploadTask task;

	UploadCompletionListener(UploadTask task) {
		this.task = task;
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject res) {
		DebugLog.info(UploadTask.TAG, "UpCompletionHandler complete key "
				+ key + "\ninfo " + info
				+ "\nresponse " + res);
		if (info.isOK()) {
			// # 文件上传成功
			ContentValues cv = new ContentValues();
			task.message.fileDownloadAddr = res.optString("u");
			cv.put(MessageColumns.FILE_DOWNLOAD_ADDR, res.optString("u"));
			task.updateStatus(MessageColumns.STATUS_SUCCESS, cv);
		} else {
			// # 文件上传失败
			task.setStatus(MessageColumns.STATUS_FAILURE);
		}
	}
}
