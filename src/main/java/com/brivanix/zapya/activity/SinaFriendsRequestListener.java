package com.brivanix.zapya.activity;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for a page of mutual friends. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class SinaFriendsRequestListener implements RequestListener {
    final RegistBySmsActivity.SinaFriendsSyncTask task;

    SinaFriendsRequestListener(RegistBySmsActivity.SinaFriendsSyncTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("SinaFriendsRequestListener", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("SinaFriendsRequestListener", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("SinaFriendsRequestListener", "error", e);
    }
}
