package com.brivanix.zapya.activity;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for the user's profile. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class SinaShowCallback implements RequestListener {
    final LoginBySnsActivity.SinaProfileTask task;

    SinaShowCallback(LoginBySnsActivity.SinaProfileTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("SinaShowCallback", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("SinaShowCallback", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("SinaShowCallback", "error", e);
    }
}
