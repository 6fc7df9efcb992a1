/*
 * Receives notice when a download is added, updated with its previous status, or changed.
 */
package com.brivanix.library.download;

import android.content.ContentValues;

public interface DownloadObserver {
	void onDownloadAdded(DownloadInfo download);

	void onDownloadUpdated(DownloadInfo download, int oldStatus, ContentValues values);

	void onDownloadChanged(DownloadInfo download, ContentValues values);
}
