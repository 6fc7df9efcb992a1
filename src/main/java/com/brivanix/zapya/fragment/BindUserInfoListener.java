package com.brivanix.zapya.fragment;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for the bound user's profile. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class BindUserInfoListener implements RequestListener {
    final SinaFragment.BindCheckTask task;

    BindUserInfoListener(SinaFragment.BindCheckTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("BindUserInfoListener", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("BindUserInfoListener", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("BindUserInfoListener", "error", e);
    }
}
