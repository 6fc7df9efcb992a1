package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.manager.UserManager;

/**
 * Keeps a profile page current. On the my tab (MyFragment) a feed change reloads the feed and any
 * other change shows the profile again. On MyPageFragment a profile change reloads the profile, a
 * transfer change the transfer line, and a sharing or wish change is taken up on the next resume.
 */
class ProfileChangeReceiver extends BroadcastReceiver {

    final MyFragment myFragment;
    final MyPageFragment pageFragment;

    ProfileChangeReceiver(MyFragment fragment) {
        this.myFragment = fragment;
        this.pageFragment = null;
    }

    ProfileChangeReceiver(MyPageFragment fragment) {
        this.myFragment = null;
        this.pageFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (myFragment != null) {
            if ("com.brivanix.zapya.action.myfeed.changed".equals(action)) {
                if (myFragment.profileFragment != null) {
                    myFragment.profileFragment.refresh();
                }
            } else {
                myFragment.setInformation(UserManager.getInstance().getProfile(true));
            }
            return;
        }
        if ("com.brivanix.nana.action.profile.changed".equals(action)) {
            pageFragment.new ProfileLoadTask().execute();
        } else if ("com.brivanix.nana.action.transfer.status_changed".equals(action)) {
            pageFragment.layoutTransfer();
            pageFragment.layoutNewTransfer();
        } else {
            pageFragment.isHaveChanged = true;
        }
    }
}
