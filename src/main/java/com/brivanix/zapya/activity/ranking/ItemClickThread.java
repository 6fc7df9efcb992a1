package com.brivanix.zapya.activity.ranking;

import android.content.Intent;

import com.brivanix.library.rank.HcUserItem;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.zapya.activity.ShowOtherProfileActivity;

import java.util.List;

/**
 * Opens the profile of the user in the tapped cell, after making sure its profile is stored so the
 * profile screen shows it at once.
 */
class ItemClickThread extends Thread {
    final HcFriendsActivity activity;
    final HcFriendsActivity.ItemTag tag;

    ItemClickThread(HcFriendsActivity activity, HcFriendsActivity.ItemTag tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void run() {
        // type: 0 = near friend, 1 = dana, 2 = remote friend
        List users = tag.type == 0 ? activity.friendsNear
                : tag.type == 1 ? activity.danasNear : activity.friendsRemote;
        if (tag.position < 0 || tag.position >= users.size()) {
            return;
        }
        String userId = ((HcUserItem) users.get(tag.position)).name;
        ProfileManager manager = ProfileManager.getInstance();
        if (manager.getProfile(userId) == null) {
            manager.loadProfile(userId);
        }
        Intent intent = new Intent(activity, ShowOtherProfileActivity.class);
        intent.putExtra("user", userId);
        activity.startActivity(intent);
    }
}
