package com.brivanix.zapya.activity;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for following the app's account. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class SinaCreateSyncCallback implements RequestListener {
    final LoginBySnsActivity.SinaFriendsSyncTask task;

    SinaCreateSyncCallback(LoginBySnsActivity.SinaFriendsSyncTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("SinaCreateSyncCallback", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("SinaCreateSyncCallback", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("SinaCreateSyncCallback", "error", e);
    }
}
