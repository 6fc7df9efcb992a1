/*
 * Singleton front end that queues video downloads with a bound service. The downloadOnline*
 * methods stop on a network error; otherwise checkNetwork settles a network choice, directly or
 * through a dialog, and passes it to a ChoiceCallback that builds a DownloadInfo2 and calls
 * enqueueDownload. enqueueDownload gives the task to the service if it is bound, else it parks the
 * task in pendingTasks until DownloadServiceConnection drains it. bindService must run before
 * queued tasks can leave the queue.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.object.Video;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.manager.FeedBackService;
import com.rallero.video.crack.base.SiteEntry;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * One enum constant gives a single instance whose fields are shared by every caller and listener
 * class here.
 */
public enum DownloadServiceUtil {
    INSTANCE;

    public FeedBackService getService() {
        return feedBackService;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; feedBackService stays null until the
     * connection callback fires.
     */
    public void bindService() {
        Intent intent = new Intent(GlobalState.getContext(), FeedBackService.class);
        GlobalState.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        // Unbinding needs the same connection object that bindService passed.
        GlobalState.getContext().unbindService(serviceConnection);
    }

    public void stopService() {
        if (feedBackService != null) {
            feedBackService.releaseIfIdle();
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ChoiceCallback {
        void onChoice(int selection);
    }

    /**
     * A completion told as done(true), for callers that wait for a yes or no.
     */
    public abstract static class DownloadDone implements CompletionCallback {
        public abstract void done(boolean ret);

        @Override
        public void onComplete() {
            done(true);
        }
    }


    static final String TAG = DownloadServiceUtil.class.getSimpleName();
    /**
     * Holds tasks enqueued before the service connects; DownloadServiceConnection drains it.
     */
    LinkedBlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * Null until the service connects; enqueueDownload's null check decides between queuing and a
     * direct add.
     */
    FeedBackService feedBackService;
    ServiceConnection serviceConnection = new DownloadServiceConnection(this);


    public void checkNetwork(final Context context, final ChoiceCallback cb) {
        // On Wi-Fi, the download proceeds at once with choice 0 and no dialog is shown.
        if (NetworkUtil.isWifiConnected()) {
            cb.onChoice(0);
        } else if (PrefsManager.getInstance().isWifiSet()) {
            CommonDialog.showMessageRes(context, 2, R.string.dm_hot_dialog_tips_6, new ConfirmDialogListener(this, cb));
        } else {
            // Neither Wi-Fi nor the preference is set, so the dialog only offers settings and cb
            // is never called.
            CommonDialog.showMessageRes(context, 2, R.string.dm_hot_dialog_tips_3, new OpenSettingsDialogListener(this, context));
        }
    }

    public void downloadOnlineVideo(final Context context, final Video video, final CompletionCallback callback) {
        // When checkNetworkError returns true, nothing is queued and the callback is not called.
        if (!MediaUtils.checkNetworkError(context)) {
            checkNetwork(context, new OnlineVideoChoiceCallback(this, video, context, callback));
        }
    }

    public void downloadOnlineVideos(final Context ctx, final List<Video> videos, final CompletionCallback cb) {
        if (MediaUtils.checkNetworkError(ctx)) {
            return;
        }
        checkNetwork(ctx, new BatchDownloadChoiceCallback(this, videos, ctx, cb));
    }

    public void downloadOnlineVideoByInfo(final Context ctx, final String key, final String iconUrl, final String siteKey, final String title, final String downloadUrl, final String extraInfo, final JSONObject info, final CompletionCallback callback) {
        if (!MediaUtils.checkNetworkError(ctx)) {
            checkNetwork(ctx, new SingleDownloadChoiceCallback(this, siteKey, key, iconUrl, title, downloadUrl, extraInfo, info, ctx, callback));
        }
    }

    // Tasks are queued until the service is bound
    public void enqueueDownload(DownloadInfo2 task) {
        if (feedBackService == null) {
            // Wrapping the task in a Runnable lets the connection callback submit it to an
            // executor later.
            pendingTasks.offer(new PendingDownloadTask(this, task));
        } else {
            feedBackService.addTask(task);
        }
    }


    public DownloadInfo2 createOnlineVideoTask(int selection, Video video) {
        DownloadInfo2 task;
        // Videos without an album name get type 5 and the uploader as user; album videos get type
        // 6 and the album id and name.
        if (TextUtils.isEmpty(video.albumName)) {
            task = new DownloadInfo2(null, video.thumb, 0L, 5, video.videoTitle);
            task.setUser(video.userId, video.userName);
        } else {
            task = new DownloadInfo2(null, video.thumb, 0L, 6, video.videoTitle);
            task.setUser(Long.toString(video.albumId), video.albumName);
        }
        task.setNetwork(selection);
        // setFlag(4) replaces the flag, and the callers' later OR with 0 leaves it at 4.
        task.setFlag(4);
        task.setPath(StorageManager2.getInstance().getVideoDir(), video.videoTitle);
        task.feedId = video == null ? -1L : video.id;
        return task;
    }


    public DownloadInfo2 createVideoTask(String siteKey, String key, String iconUrl, String title, String downloadUrl, String extraInfo, JSONObject info, int network, Video video) {
        DownloadInfo2 task;
        // Site videos use type 7 and the given key as their first argument.
        task = new DownloadInfo2(key, iconUrl, 0L, 7, title);
        SiteEntry entry = VideoSources.findVideoSourceByUrlKey(siteKey);
        task.setNetwork(network);
        // User fields are set only when siteKey matches a known video source, with its name
        // resolved from resources.
        if (entry != null) {
            task.setUser(siteKey, entry.resolveName(GlobalState.getContext().getResources()));
        }
        task.setFlag(4);
        // The payload is cleared; the download URL, extra info and JSON travel as extras instead.
        task.setPayload(null);
        task.setExtra(downloadUrl, extraInfo, info);
        task.setPath(StorageManager2.getInstance().getVideoDir(), title);
        // A null video gives feedId -1, as with the null SingleDownloadChoiceCallback passes.
        task.feedId = video == null ? -1L : video.id;
        return task;
    }

    public void pauseService() {
        if (feedBackService != null) {
            // Unlike stopService, which calls releaseIfIdle, this asks the service to clean up
            // asynchronously; both do nothing while unbound.
            feedBackService.cleanupAsync();
        }
    }
}
