package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.zapya.activity.base.DmBaseActivity;

/**
 * The followed users changed: the friend list or the recommendations load again.
 */
class FriendsChangedReceiver extends BroadcastReceiver {
    final DmBaseActivity activity;

    FriendsChangedReceiver(DmBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof UserFriendListActivity) {
            ((UserFriendListActivity) activity).new LoadFriendsTask().execute();
        } else if (activity instanceof RecommendFriends) {
            ((RecommendFriends) activity).onRefresh();
        }
    }
}
