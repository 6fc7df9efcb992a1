/*
 * Hook for starting a download from a Context, a DownloadInfo and a DownloadObserver.
 * CallbackHolder stores one implementation for the whole process.
 */
package com.brivanix.library.listener;

import android.content.Context;

import com.brivanix.library.download.DownloadInfo;
import com.brivanix.library.download.DownloadObserver;

public interface ParseCallback {
    void startDownload(Context context, DownloadInfo info, DownloadObserver observer);
}
