/*
 * Confirmation dialog callback for unsubscribing from the profile's user. The positive button asks
 * OperationHelper to turn the subscription off using the profile's relation and mUserId, reports
 * the outcome to the stored ResultListener, and logs an analytics event. Both buttons return true.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.callback.ResultListener;
import com.brivanix.zapya.util.OperationHelper;
import com.umeng.analytics.MobclickAgent;

class UnsubscribeClickListener implements CommonDialog.DialogCallback {
    final ProfileFragment fragment;
    final ResultListener user;

    UnsubscribeClickListener(ProfileFragment profileFragment, ResultListener listener) {
        this.fragment=profileFragment;
        this.user=listener;
    }

    @Override
    public boolean onPositiveButtonClick() {
        OperationHelper.changeChannelSubscription(fragment.getActivity(), false, fragment.mProfile.relation, fragment.mUserId, this.user);
        MobclickAgent.onEvent(fragment.getActivity(), "unSubscribeUser", "otherProfile");
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}
