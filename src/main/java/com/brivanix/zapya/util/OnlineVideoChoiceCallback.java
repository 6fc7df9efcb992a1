/*
 * Handles the network choice for one online video. It builds the task with createOnlineVideoTask
 * and the chosen network and attaches the video's string form as payload. It then sends an
 * analytics event, queues the task through enqueueDownload and calls the optional completion
 * callback.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.object.Video;
import com.umeng.analytics.MobclickAgent;

class OnlineVideoChoiceCallback implements DownloadServiceUtil.ChoiceCallback {
    final Context context;
    final DownloadServiceUtil.CompletionCallback callback;
    final Video video;
    final DownloadServiceUtil owner;

    OnlineVideoChoiceCallback(DownloadServiceUtil owner, Video video, Context context, DownloadServiceUtil.CompletionCallback callback) {
        this.owner = owner;
        this.video = video;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onChoice(int selection) {
        DownloadInfo2 task = owner.createOnlineVideoTask(selection, video);
        task.setFlag(task.flag | 0);
        if (video != null) {
            task.setPayload(video.toString());
        }
        MobclickAgent.onEvent(context, "downloadType", "onlineVideo");
        owner.enqueueDownload(task);
        // The callback fires once the task is queued, which may be in pendingTasks rather than in
        // the service.
        if (callback != null) {
            callback.onComplete();
        }
    }


}
