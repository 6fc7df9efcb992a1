/*
 * Cancellation signal polled by the uploader; it reports true once UploadTask.cancel has set the
 * task's flag.
 */
package com.brivanix.library.upload;

class UploadCancelChecker implements com.qiniu.android.storage.UpCancellationSignal {

	final UploadTask task;

	UploadCancelChecker(UploadTask task) {
		this.task = task;
	}

	@Override
	public boolean isCancelled() {
		return task.cancelled;
	}
}
