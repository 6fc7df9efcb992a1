package com.brivanix.library.upload;

/**
 * Connects UploadTask.cancel() to the upload options built in createUploader.
 */
class UploadCancelChecker implements com.f.a.c.k {

	final UploadTask task;

	UploadCancelChecker(UploadTask task) {
		this.task = task;
	}

	@Override
	public boolean a() {
		return task.cancelled;
	}
}
