package com.brivanix.zapya.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a nickname ("newNick"), signature ("newSign") or gender ("newGender") edited on another
 * screen and shows it here as a change (UpdateHandler: 11 nickname, 12 signature, 16 gender). The
 * address, profession and hobby are not shown on this screen.
 */
class ProfileUpdateReceiver extends BroadcastReceiver {
    private static final int UPDATE_USER_NICK = 11;
    private static final int UPDATE_USER_SIGN = 12;
    private static final int UPDATE_USER_GENDER = 16;

    final UserDetailEditActivity activity;

    ProfileUpdateReceiver(UserDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.brivanix.update.nick.action".equals(action)) {
            activity.newNickName = intent.getStringExtra("newNick");
            activity.updateui(UPDATE_USER_NICK, activity.newNickName);
        } else if ("com.brivanix.update.sign.action".equals(action)) {
            activity.newSign = intent.getStringExtra("newSign");
            activity.updateui(UPDATE_USER_SIGN, activity.newSign);
        } else if ("com.brivanix.update.gender.action".equals(action)) {
            activity.newGender = intent.getStringExtra("newGender");
            activity.changedSize.add("genderChanged");
            activity.updateui(UPDATE_USER_GENDER, activity.newGender);
        }
    }
}
