package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a field edited on another screen (nickname, signature, gender, address, profession or
 * hobby) and shows it here as a change, through the screen's ProfileUpdateHandler.
 */
class ProfileUpdateReceiver extends BroadcastReceiver {
    private static final int UPDATE_USER_NICK = 11;
    private static final int UPDATE_USER_SIGN = 12;
    private static final int UPDATE_USER_ADDRESS = 13;
    private static final int UPDATE_USER_PROFESSION = 14;
    private static final int UPDATE_USER_HOBBY = 15;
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
        } else if ("com.brivanix.update.address.action".equals(action)) {
            // The city must be set before the handler shows the address.
            activity.isLast = intent.getBooleanExtra("isLast", false);
            activity.newCity = intent.getStringExtra("newCity");
            activity.updateui(UPDATE_USER_ADDRESS, intent.getStringExtra("newAddress"));
        } else if ("com.brivanix.update.profession.action".equals(action)) {
            activity.updateui(UPDATE_USER_PROFESSION, intent.getStringExtra("newProfession"));
        } else if ("com.brivanix.update.hobby.action".equals(action)) {
            activity.newHobby = intent.getStringExtra("newHobby");
            activity.updateui(UPDATE_USER_HOBBY, activity.newHobby);
        }
    }
}
