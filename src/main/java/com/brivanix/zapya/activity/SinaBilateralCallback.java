package com.brivanix.zapya.activity;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for a page of mutual friends. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class SinaBilateralCallback implements RequestListener {
    final LoginBySnsActivity.SinaFriendsSyncTask task;

    SinaBilateralCallback(LoginBySnsActivity.SinaFriendsSyncTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("SinaBilateralCallback", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("SinaBilateralCallback", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("SinaBilateralCallback", "error", e);
    }
}
