package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the signed-in user changes, the tab badges that belong to the user (home and my) are
 * redrawn from the stored counts.
 */
class UserReceiver extends BroadcastReceiver {

    final MainTabActivity activity;

    UserReceiver(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.setBadge(MainTabActivity.PAGE_HOME, activity.mBadgeNum[MainTabActivity.PAGE_HOME]);
        activity.setBadge(MainTabActivity.PAGE_MY, activity.mBadgeNum[MainTabActivity.PAGE_MY]);
    }
}
