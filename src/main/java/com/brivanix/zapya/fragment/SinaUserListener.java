package com.brivanix.zapya.fragment;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for the user's profile. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class SinaUserListener implements RequestListener {
    final LoginGuideFragment.SinaBindTask task;

    SinaUserListener(LoginGuideFragment.SinaBindTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("SinaUserListener", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("SinaUserListener", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("SinaUserListener", "error", e);
    }
}
