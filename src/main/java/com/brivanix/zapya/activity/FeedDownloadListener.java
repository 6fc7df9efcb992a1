package com.brivanix.zapya.activity;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.object.DmFeed;
import com.brivanix.zapya.R;
import com.brivanix.zapya.download.DownloadLauncher;
import com.brivanix.zapya.util.DownloadServiceUtil;

/**
 * A file that the page of a feed offers is queued in the download service, in the folder of
 * the feed's category, with the feed's author as its source.
 */
class FeedDownloadListener implements DownloadListener {
    final ShareWebViewActivity activity;

    FeedDownloadListener(ShareWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        DmFeed feed = activity.feed;
        int category = feed.res != null ? feed.res.category : 0;
        String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String thumb = feed.res != null ? feed.getThumbUrl() : null;
        DownloadInfo2 task = new DownloadInfo2(url, thumb, contentLength, category, name);
        task.setUser(feed.userId, feed.userName);
        task.setPath(DownloadLauncher.folderOf(category), name);
        task.feedId = feed.feedId;
        DownloadServiceUtil.INSTANCE.enqueueDownload(task);
        Toast.makeText(activity, R.string.has_added_to_download_queue, Toast.LENGTH_SHORT).show();
    }
}
