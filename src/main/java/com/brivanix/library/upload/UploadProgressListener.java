/*
 * Forwards each progress callback from the main file upload to the task, which writes the fraction
 * to the message, the row and MessageUtil.
 */
package com.brivanix.library.upload;

import com.brivanix.library.common.util.DebugLog;

/**
 * 文件上传进度监听
 */
class UploadProgressListener implements com.qiniu.android.storage.UpProgressHandler {

	final UploadTask task;

	UploadProgressListener(UploadTask task) {
		this.task = task;
	}

	@Override
	public void progress(String key, double percent) {
		DebugLog.debug(UploadTask.TAG, "progress " + key + ", " + task.messageId + ", " + percent);
		task.updateProgress(percent);
	}
}
