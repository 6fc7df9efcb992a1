package com.brivanix.zapya.activity;

import android.os.AsyncTask;

import com.brivanix.library.account.BindingManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.sns.UserProfile;
import com.brivanix.zapya.sns.TencentWeiboManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * After a Tencent Weibo bind: uploads the user's mutual friends as bindings of login type 3, in
 * the background; started on its own thread by the bind task.
 */
class TencentFriendsSyncRunnable implements Runnable {
    private static final String TAG = "TencentFriendsSync";
    /** Action code sent with an upload ("a" of the bindings payload). */
    private static final int ACTION_UPLOAD = 1;

    final AsyncTask<?, ?, ?> task;

    TencentFriendsSyncRunnable(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        JSONObject info = TencentWeiboManager.getUserInfo();
        JSONObject data = info != null ? info.optJSONObject("data") : null;
        if (data == null) {
            return;
        }
        String name = data.optString("name");
        List<UserProfile> friends = TencentWeiboManager.getFriends(name);
        if (friends.isEmpty()) {
            return;
        }
        try {
            BindingManager.getInstance().addBindingAsync(
                    BindingManager.buildBindPayload(friends, 3, data.optString("nick"), name, ACTION_UPLOAD));
        } catch (JSONException e) {
            DebugLog.errorWithException(TAG, "upload", e);
        }
    }
}
