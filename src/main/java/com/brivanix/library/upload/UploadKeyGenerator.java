/*
 * Names resume records for the uploader's recorder by joining the content key and the task's
 * message id; key "abc" with message 42 gives "abc_42".
 */
package com.brivanix.library.upload;

import com.brivanix.library.common.util.DebugLog;

import java.io.File;

/**
 * 文件唯一标识生成器
 */
class UploadKeyGenerator implements com.qiniu.android.storage.KeyGenerator {

	final UploadTask task;

	UploadKeyGenerator(UploadTask task) {
		this.task = task;
	}

	@Override
	public String gen(String key, File file) {
		DebugLog.debug(UploadTask.TAG, "KeyGenerator " + key + "_" + task.messageId);
		return key + "_" + task.messageId;
	}
}
