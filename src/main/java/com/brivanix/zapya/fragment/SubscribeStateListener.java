/*
 * Updates the profile's relation and fan count after a subscribe request and refreshes the fan
 * tab, the fans pager view and the subscribe icon. onSuccess maps relation 0 to 1 and 2 to 3 and
 * adds one fan; onFailure maps 1 to 0 and 3 to 2 and removes one.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.callback.ResultListener;
import com.brivanix.zapya.util.MediaUtils;

class SubscribeStateListener implements ResultListener{

    final ProfileFragment fragment;

    SubscribeStateListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        // Other relation values are left unchanged, but fansNum still changes. For example,
        // relation 2 with 9 fans becomes relation 3 with 10 fans.
        if (fragment.mProfile.relation == 0) {
            fragment.mProfile.relation = 1;
        } else if (fragment.mProfile.relation == 2) {
            fragment.mProfile.relation = 3;
        }
        fragment.mProfile.fansNum++;
        // Tab 0 shows the formatted fan count, so it is rewritten after each change to fansNum.
        fragment.tabIndicator.setText(0, MediaUtils.formatCount(fragment.mProfile.fansNum, true));
        fragment.mPagerViews.get(0).refreshFans();
        fragment.changeSubscribeIcon();
    }

    @Override
    public void onFailure() {
        if (fragment.mProfile.relation == 1) {
            fragment.mProfile.relation = 0;
        } else if (fragment.mProfile.relation == 3) {
            fragment.mProfile.relation = 2;
        }
        // For example, relation 3 with 10 fans becomes relation 2 with 9 fans. A count of 0 would
        // go to -1, since there is no lower bound here.
        fragment.mProfile.fansNum--;
        fragment.tabIndicator.setText(0, MediaUtils.formatCount(fragment.mProfile.fansNum, true));
        fragment.mPagerViews.get(0).refreshFans();
        fragment.changeSubscribeIcon();
    }
}
