/*
 * Library parse callback, set in the main process only, that answers download requests by
 * constructing a DownloadThread with the given context, download info and observer.
 */
package com.brivanix.zapya.application;

import android.content.Context;

import com.brivanix.a.video.DownloadThread;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.library.download.DownloadObserver;
import com.brivanix.library.listener.ParseCallback;

class LibraryCallback implements ParseCallback {

	final DmApplication application;
	
	LibraryCallback(DmApplication application) {
		this.application = application;
	}
	
	@Override
	public void startDownload(Context context, DownloadInfo downloadInfo, DownloadObserver observer) {
		// The new object is neither kept nor started here.
		new DownloadThread(context, downloadInfo, observer);
	}

}
