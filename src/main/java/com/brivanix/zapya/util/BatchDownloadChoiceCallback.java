/*
 * Handles the network choice for a batch of online videos. Each video becomes a task built by
 * createOnlineVideoTask with the chosen network and gets the video's string form as payload. An
 * analytics event is sent and the task is queued through enqueueDownload.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.download.DownloadInfo2;
import com.brivanix.library.object.Video;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

class BatchDownloadChoiceCallback implements DownloadServiceUtil.ChoiceCallback {
    final List videos;
    final Context context;
    final DownloadServiceUtil.CompletionCallback callback;
    final DownloadServiceUtil owner;

    BatchDownloadChoiceCallback(DownloadServiceUtil owner, List videos, Context context, DownloadServiceUtil.CompletionCallback callback) {
        this.owner = owner;
        this.videos = videos;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onChoice(int selection) {
        // The raw List is cast to List<Video>, and one analytics event is sent per video.
        for (Video video : (List<Video>) videos) {
            DownloadInfo2 task = owner.createOnlineVideoTask(selection, video);
            task.setFlag(task.flag | 0);
            if (video != null) {
                task.setPayload(video.toString());
            }
            MobclickAgent.onEvent(context, "downloadType", "onlineVideo");
            owner.enqueueDownload(task);
        }
        // The optional completion callback runs once, after every video is queued, not once per
        // video.
        if (callback != null) {
            callback.onComplete();
        }
    }


}
