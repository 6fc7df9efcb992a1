package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.R;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Hears how sharing the invite ended; the screen has closed by then, so a failure is shown
 * through the application.
 */
class SendToSnsCallback implements RequestListener {
    final SnsFriendInfoActivity activity;

    SendToSnsCallback(SnsFriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        DebugLog.debug(SnsFriendInfoActivity.TAG, "invite handed on");
    }

    @Override
    public void onIOException(IOException e) {
        fail(e.getMessage());
    }

    @Override
    public void onError(WeiboException e) {
        fail(e.getMessage());
    }

    private void fail(String message) {
        DebugLog.error(SnsFriendInfoActivity.TAG, "invite failed: " + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), R.string.session_status_send_fail,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
