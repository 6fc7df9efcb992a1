/*
 * Confirmation callback for unsubscribing a user from the profile subscription list. The positive
 * button sends a channel subscription change with subscribe set to false, passing the row's
 * current userRelation and userId, and then logs an unSubscribeUser event.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.callback.ResultListener;
import com.brivanix.zapya.util.OperationHelper;
import com.umeng.analytics.MobclickAgent;

class UnsubscribeUserDialogListener implements CommonDialog.DialogCallback {
    final ResultListener subscribeListener;
    final ItemProfileSubscribeView itemView;

    UnsubscribeUserDialogListener(ItemProfileSubscribeView itemView, ResultListener subscribeListener) {
        this.itemView = itemView;
        this.subscribeListener = subscribeListener;
    }

    @Override
    public boolean onPositiveButtonClick() {
        // The outcome is reported to subscribeListener. The request is sent before the analytics
        // event, the reverse of the order in the album listener.
        OperationHelper.changeChannelSubscription(itemView.mContext, false,
                itemView.mSubscribe.userRelation, itemView.mSubscribe.userId, subscribeListener);
        MobclickAgent.onEvent(itemView.mContext, "unSubscribeUser", "profileSubscribeList");
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}
