package com.brivanix.zapya.fragment;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for following the app's account. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class SinaRequestListener implements RequestListener {
    final LoginGuideFragment.SinaStatusSyncTask task;

    SinaRequestListener(LoginGuideFragment.SinaStatusSyncTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("SinaRequestListener", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("SinaRequestListener", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("SinaRequestListener", "error", e);
    }
}
