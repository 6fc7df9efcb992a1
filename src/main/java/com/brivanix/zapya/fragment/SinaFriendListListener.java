package com.brivanix.zapya.fragment;

import com.brivanix.library.common.util.DebugLog;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears the Sina Weibo call for a page of friends. The answer comes back from the call itself, which returns
 * nothing on a failure; this only records why.
 */
class SinaFriendListListener implements RequestListener {
    final SinaFragment.SinaFriendsTask task;

    SinaFriendListListener(SinaFragment.SinaFriendsTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug("SinaFriendListListener", "done");
    }

    @Override
    public void onIOException(IOException e) {
        DebugLog.errorWithException("SinaFriendListListener", "io", e);
    }

    @Override
    public void onError(WeiboException e) {
        DebugLog.errorWithException("SinaFriendListListener", "error", e);
    }
}
