/*
 * Runnable posted after a successful thumbnail upload; it starts the main file upload of the same
 * task.
 */
package com.brivanix.library.upload;

class ThumbUploadRunnable implements Runnable {
	final ThumbUploadListener listener;

	ThumbUploadRunnable(ThumbUploadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// 上传文件
		listener.task.uploadFile();
	}
}
