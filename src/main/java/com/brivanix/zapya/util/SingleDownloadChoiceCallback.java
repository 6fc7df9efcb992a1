/*
 * Carries one site video's details from downloadOnlineVideoByInfo until checkNetwork yields a
 * network choice. It then builds a task with createVideoTask, passing the choice as the network
 * and no Video. After an analytics event it queues the task through enqueueDownload and calls the
 * optional completion callback.
 */
package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.download.DownloadInfo2;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

class SingleDownloadChoiceCallback implements DownloadServiceUtil.ChoiceCallback {
    final Context context;
    final DownloadServiceUtil.CompletionCallback callback;
    final String iconUrl;
    final JSONObject info;
    final String extraInfo;
    final String title;
    final String siteKey;
    final String downloadUrl;
    final String key;
    final DownloadServiceUtil owner;

    SingleDownloadChoiceCallback(DownloadServiceUtil owner, String siteKey, String key, String iconUrl, String title, String downloadUrl, String extraInfo, JSONObject info, Context context, DownloadServiceUtil.CompletionCallback callback) {
        this.owner = owner;
        this.siteKey = siteKey;
        this.key = key;
        this.iconUrl = iconUrl;
        this.title = title;
        this.downloadUrl = downloadUrl;
        this.extraInfo = extraInfo;
        this.info = info;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onChoice(int selection) {
        // With no Video, createVideoTask sets feedId to -1, and the payload stays null because
        // this class sets none.
        DownloadInfo2 task = owner.createVideoTask(siteKey, key, iconUrl, title, downloadUrl, extraInfo, info, selection, null);
        task.setFlag(task.flag | 0);
        MobclickAgent.onEvent(context, "downloadType", "onlineVideo");
        owner.enqueueDownload(task);
        // Runs right after queuing, even if the task is only parked in pendingTasks because the
        // service is not yet bound.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
